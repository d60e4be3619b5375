package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RallyLite extends Activity {

	public static boolean D = false; // DEBUG

	private TextView textViewClock;
	private TextView textViewRaceStartTime;
	private TextView textViewW;
	private TextView textViewSateliteInfo;
	private ImageView imageViewReset;
	private ImageView imageViewSound;
	private MenuItem StartAtMenu;
	private MenuItem SetTimeMenu;
	private MenuItem SetDelayMenu;
	private MenuItem StartMenu;
	private MenuItem StopMenu;

	private int SCN_LAYOUT = 0;

	// *** Preferences Start ********************************************************************
	private String DEFAULT_CHANNEL_PREFERENCE = "http://channel.mobilerally.com.br";

	private int BENCH_LAYOUT = 0;
	private String HOME_DIRECTORY = Environment.getExternalStorageDirectory()
			+ "/MobileRally/";
	private String HOME_DIRECTORY_LIST = HOME_DIRECTORY;
	public static boolean isDEBUG_FILE_LOG_OPENED = false;
	static DebugLog DLogFile = new DebugLog();

	private boolean isSOUND_ENABLED = true;
	private boolean isAUTO_RESET_ENABLED = true;
	private boolean isGPS_ENABLED = true;
	private boolean isAIR_PLANE_MODE = false;

	private boolean isWonCalculated = false;

	private double W = 0;
	private double ODO_CORRECTION = 0;

	private int LOG_TYPE = 0;
	private int LOG_PAUSE = 60000;
	private int SCREEN_ORIENTATION = 0;
	private int PAUSE = 1000;
	private int ALERT_TIME = 5;
	private int ALERT_TIME_TRACK_CHANGE = 5;
	private int MINIMAL_GPS_DISTANCE_UPDATE = 0;
	private int MINIMAL_GPS_SPEEDY = 0;
	private int ROUND_NUMBER = 6;
	private int MEASURE_UNIT = 1;

	private boolean isSPEED_RESET = false;
	private boolean isDESLOCATION_RESET = false;
	private boolean isNEUTRAL_RESET = false;

	private String GPS_DEFAULT_PROVIDER = "gps";

	private SharedPreferences settings;

	// *** Preferences End ********************************************************************

	private double wFactor = 0;

	private DecimalFormat dfW = new DecimalFormat("0.000");
	private DecimalFormat dftime = new DecimalFormat("00");
	private SimpleDateFormat dfdate = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm'Z'");
	private Date dt;
	private Calendar cl;

	private String curTime;
	public static String curTimeFormat;
	public static String curRaceTime;

	private long mLastLocationMillis = 0;
	private int nunsatellites = 0;
	private String mPrecision = "0";
	private String mGPSStatus = "";
	private String mBearing = "";
	private boolean isGPSFix = false;

	// *** Main Sequence ***************************************************************************

	private long chronobase = 0;
	private long startrace = 0;
	private long timediff = 0;
	private String Hour = null;
	private String Minute = null;
	private String Second = null;
	private boolean isAutoStart = false;
	private Boolean isRaceStarted = false;
	private int START_TRACK_NUMBER = 1;
	private long START_TRACK_TIMEMILI = 0;
	private double SYSTEM_SPEED_FACTOR = 3.6;
	private int SYSTEM_DISTANCE_FACTOR = 1000;

	private int x = 0;

	private boolean SOUND_ALARM_ENABLE = false;
	private boolean SOUND_BEEP_ENABLE = false;

	/**
	 * Reloads every setting from SharedPreferences; settings must be assigned first. Numeric
	 * values are stored as strings and converted with Common helpers. The fallback defaults here
	 * are not always the same as the field initialisers, for example precision 5 here against 6 on
	 * the field.
	 */
	public void getPreferenceData() {

		if (D) {
			Log.e("MobileRallyLite", "++ getPreferenceData ++");
			if (isDEBUG_FILE_LOG_OPENED) {
				DLogFile.write(RallyLite.curTimeFormat,
						RallyLite.curRaceTime, "++ getPreferenceData ++");
			}
		}

		DEFAULT_CHANNEL_PREFERENCE = settings.getString(
				"DefaultChannelPreference",
				"http://channel.mobilerally.com.br");

		isSOUND_ENABLED = settings.getBoolean("isSoundEnabledCheckBox", true);
		isWonCalculated = settings.getBoolean("NavigationPreferenceWonCalculated", false);
		isAUTO_RESET_ENABLED = settings
				.getBoolean("isODOResetEnabled", true);
		isGPS_ENABLED = settings.getBoolean("GPSPreferenceIsEnabled",
				true);

		isSPEED_RESET = settings.getBoolean(
				"NavigationPreferenceOdometerResetSpeed", false);
		isDESLOCATION_RESET = settings.getBoolean(
				"NavigationPreferenceOdometerResetDeslocation", false);
		isNEUTRAL_RESET = settings.getBoolean(
				"NavigationPreferenceOdometerResetNeutral", false);

		// The debug flag is static and shared, so this turns logging on or off for all later
		// calls, including the other log checks in this method.
		D = settings.getBoolean("DebugPreferenceEnable", false);

		W = Common.String2Double(settings.getString(
				"GPSPreferenceWEditText", "1"));
		ODO_CORRECTION = Common.String2Double(settings.getString(
				"GPSPreferenceDefaultDistanceEditText", "50"));
		ROUND_NUMBER = Common.String2Int(settings.getString(
				"GPSPreferencePrecisionEditText", "5"));

		LOG_TYPE = Common.String2Int(settings.getString(
				"NavigationPreferenceLogTypeList", "0"));
		SCREEN_ORIENTATION = Common.String2Int(settings.getString(
				"ScreenPreferenceLayoutList", "0"));
		PAUSE = Common.String2Int(settings.getString(
				"ScreenPreferenceRefreshRate", "1000"));

		SOUND_ALARM_ENABLE = settings.getBoolean("isSoundAlertTime", true);
		SOUND_BEEP_ENABLE = settings.getBoolean("isSoundChangeTrack", true);
		ALERT_TIME = Common.String2Int(settings.getString(
				"SoundAlertTime", "5"));
		ALERT_TIME_TRACK_CHANGE = Common.String2Int(settings.getString(
				"SoundChangeTrack", "5"));

		MINIMAL_GPS_DISTANCE_UPDATE = Common.String2Int(settings.getString(
				"GPSPreferenceDistanceTrigger", "0"));
		MINIMAL_GPS_SPEEDY = Common.String2Int(settings.getString(
				"GPSPreferenceSpeedTrigger", "0"));

		MEASURE_UNIT = Common.String2Int(settings.getString(
				"SystemPreferenceType", "1"));
		LOG_PAUSE = Common.String2Int(settings.getString(
				"NavigationPreferenceLogTime", "60000"));

		HOME_DIRECTORY_LIST = settings.getString(
				"DefaultFolderPreference",
				HOME_DIRECTORY);
		
		BENCH_LAYOUT = Common.String2Int(settings.getString(
				"NavigationPreferenceBenchLayout", "0"));

		SCN_LAYOUT = Common.String2Int(settings.getString(
				"ScreenPreferenceLayoutType", "0"));
		
		isAIR_PLANE_MODE = settings.getBoolean("NavigationPreferenceAirPlane", false);
		
		GPS_DEFAULT_PROVIDER = settings.getString("GPSPreferenceProvider", "gps");

	}

	/**
	 * Toggles sound, then reapplies the window state. A NullPointerException from views not yet
	 * bound is only logged, so the toggled flag still stands.
	 */
	public void soundOnOff() {

		if (isSOUND_ENABLED)
			isSOUND_ENABLED = false;
		else
			isSOUND_ENABLED = true;

		try {
			updateWindowPreferences();
		} catch (NullPointerException e) {
			if (D) {
				Log.e("MobileRallyLite",
						"++ ON RESUME: updateWindowPreferences() Error ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ ON RESUME: updateWindowPreferences() Error: "
									+ e + "++");
				}
			}
		}

	}

	/**
	 * Applies preference-dependent state to the views and derived fields; the views must already
	 * be bound. The order matters: GPS off forces auto-reset off before the reset icon and reset
	 * flags are set below. Note that this also starts or stops GPS each time it is called.
	 */
	public void updateWindowPreferences() {

		if (D) {
			Log.e("MobileRallyLite", "++ updateWindowPreferences ++");
			if (isDEBUG_FILE_LOG_OPENED) {
				DLogFile.write(RallyLite.curTimeFormat,
						RallyLite.curRaceTime, "++ updateWindowPreferences ++");
			}
		}

		// check if GPS = ON / OFF if it is OFF set AUTO_RESET = OFF
		if (!isGPS_ENABLED) {

			isAUTO_RESET_ENABLED = false;

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: AUTO_RESET_ENABLED = false ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: AUTO_RESET_ENABLED = false ++");
				}
			}

		}

		// Recalculate W and wFactor.
		textViewW.setText(dfW.format(W));
		// W is shown with three decimals and mirrored around 1 into the speed factor, so 1.0 - (W
		// - 1.0) = 2 - W. For example, W = 1.020 gives wFactor = 0.980, and W = 1 leaves it at 1.
		// It is recomputed here so any W loaded by getPreferenceData takes effect.
		wFactor = new Double(1.0 - (W - 1.0)).doubleValue();

		// Set the correct icon image for the sound
		if (isSOUND_ENABLED) {
			imageViewSound.setImageResource(R.drawable.soundon);

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: SOUND = on ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: SOUND = on ++");
				}
			}

		} else {
			imageViewSound.setImageResource(R.drawable.soundoff);
			// Muting clears the alarm and beep switches; they come back only when
			// getPreferenceData is run again.
			SOUND_ALARM_ENABLE = false;
			SOUND_BEEP_ENABLE = false;

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: SOUND = off ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: SOUND = off ++");
				}
			}

		}

		// Set the correct icon image for the auto-reset
		if (isAUTO_RESET_ENABLED) {
			imageViewReset.setImageResource(R.drawable.reseton);

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: AUTO_RESET_ENABLED = on ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: AUTO_RESET_ENABLED = on ++");
				}
			}

		} else {
			imageViewReset.setImageResource(R.drawable.resetoff);
			// With auto-reset off, every reset trigger is cleared, so none can fire on its own.
			isSPEED_RESET = false;
			isDESLOCATION_RESET = false;
			isNEUTRAL_RESET = false;

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: AUTO_RESET_ENABLED = off ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile
							.write(RallyLite.curTimeFormat,
									RallyLite.curRaceTime,
									"++ updateWindowPreferences: AUTO_RESET_ENABLED = off ++");
				}
			}

		}

		if (isGPS_ENABLED) {

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: StartGPS ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: StartGPS ++");
				}
			}

			StartGPS();
		} else {

			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: StopGPS ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: StopGPS ++");
				}
			}

			StopGPS();
		}

		// Setting the correct system units. 1 -Metric (default) / 2 -Imperial
		switch (MEASURE_UNIT) {
		case 1:
			SYSTEM_SPEED_FACTOR = 3.6;
			SYSTEM_DISTANCE_FACTOR = 1000;
			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: SYSTEM_METRIC ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: SYSTEM_METRIC ++");
				}
			}
			break;

		case 2:
			SYSTEM_SPEED_FACTOR = 2.237;
			SYSTEM_DISTANCE_FACTOR = 621;
			if (D) {
				Log.e("MobileRallyLite",
						"++ updateWindowPreferences: SYSTEM_IMPERIAL ++");
				if (isDEBUG_FILE_LOG_OPENED) {
					DLogFile.write(RallyLite.curTimeFormat,
							RallyLite.curRaceTime,
							"++ updateWindowPreferences: SYSTEM_IMPERIAL ++");
				}
			}
			break;

		}

	}

	// BACK KEY PRESSING...
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (D) {
			Log.e("MobileRallyLite", "++ onKeyDown ++");
			if (isDEBUG_FILE_LOG_OPENED) {
				DLogFile.write(RallyLite.curTimeFormat,
						RallyLite.curRaceTime, "++ onKeyDown ++");
			}
		}

		// Back asks for confirmation before finishing and consumes the key. Choosing no just
		// closes the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			new AlertDialog.Builder(RallyLite.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.strquit)
					.setMessage(R.string.strreallyquit)
					.setPositiveButton(R.string.stryes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									RallyLite.this.finish();

								}
							}).setNegativeButton(R.string.strno, null).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Updates the clock, the auto-start countdown and the GPS status line on the UI thread.
	public void runClock() {

		// UI views and menu items are touched inside, so the tick runs on the UI thread. Every
		// exception is swallowed, including a NullPointerException from menus that are not created
		// yet, so one failed tick does not stop later ones.
		this.runOnUiThread(new Runnable() {
			public void run() {
				try {

					cl = new GregorianCalendar();
					long current = System.currentTimeMillis();
					// Displayed time is the system time plus a user offset in timediff, so the
					// clock and auto-start can follow a reference time that differs from the
					// device clock.
					dt = new Date(timediff + current);
					cl.setTime(dt);
					RallyLite.curTimeFormat = dfdate.format(dt);

					// Countdown to the scheduled start; the race starts when it runs out.
					if (startrace > 1 && isAutoStart) {
						// Time left until the scheduled start, measured against the offset clock
						// (timediff + now), not the raw system time. It goes negative once the
						// start time has passed.
						long autoremaintime = startrace - dt.getTime();

						if (D) {
							Log.e("MobileRallyLite",
									"++ runClock: wait to start: "
											+ autoremaintime + " ++");
							if (isDEBUG_FILE_LOG_OPENED) {
								DLogFile.write(RallyLite.curTimeFormat,
										RallyLite.curRaceTime,
										"++ runClock: wait to start: "
												+ autoremaintime + " ++");
							}
						}

						textViewRaceStartTime.setText(Common
								.TimeMili2String(autoremaintime, false));

						// Beeps on every tick during the last six seconds, and also after the
						// start time has passed, while isAutoStart is still true.
						if (isSOUND_ENABLED && autoremaintime < 6000) {
							PlayBeep();
						}

						// The race starts up to one second early, so it still fires when the
						// refresh interval makes the tick skip past zero. The isRaceStarted check
						// keeps this block from running more than once.
						if (!isRaceStarted && autoremaintime <= 1000) {

							if (D) {
								Log.e("MobileRallyLite",
										"++ runClock: start race ++");
								if (isDEBUG_FILE_LOG_OPENED) {
									DLogFile.write(RallyLite.curTimeFormat,
											RallyLite.curRaceTime,
											"++ runClock: start race ++");
								}
							}

							// When starting from a later track, the chronometer base is moved back
							// by that track's stored time, so race time begins at
							// START_TRACK_TIMEMILI instead of zero. x is set to the index of the
							// track before it.
							if (START_TRACK_NUMBER > 1) {
								chronobase = current
										- START_TRACK_TIMEMILI;
								if (D) {
									Log
											.v(
													"RALLY",
													"Current: "
															+ System
																	.currentTimeMillis()
															+ " START_TRACK_TIMEMILI: "
															+ START_TRACK_TIMEMILI
															+ " chronobase: "
															+ chronobase);
								}
								x = START_TRACK_NUMBER - 1;
							} else {
								chronobase = current;
							}

							// include automatic reset at start...
							ResetOdomenter();
							// Menu states switch to running mode: stop and delay are available,
							// start and scheduling are not. Clearing isAutoStart ends the
							// countdown branch on later ticks.
							StopMenu.setEnabled(true);
							StartMenu.setEnabled(false);
							SetDelayMenu.setEnabled(true);
							isAutoStart = false;
							StartAtMenu.setEnabled(false);
							SetTimeMenu.setEnabled(false);
							isRaceStarted = true;
						}
					}

					// Int variables hour, min, sec
					Hour = Common.Int2String(dt.getHours());
					Minute = Common.Int2String(dt.getMinutes());
					Second = Common.Int2String(dt.getSeconds());

					// SHOWS THE CLOCK TIME...
					curTime = dftime.format(dt.getHours()) + ":"
							+ dftime.format(dt.getMinutes()) + ":"
							+ dftime.format(dt.getSeconds());

					textViewClock.setText(curTime);

					// GPS fix counts as lost after 3 seconds without a location update
					isGPSFix = SystemClock.elapsedRealtime() < mLastLocationMillis + 3000;

					textViewSateliteInfo.setText(mGPSStatus
							+ " - "
							+ getResources().getString(
									R.string.strGPSStatus_SATELLITES) + ": "
							+ nunsatellites
							+ " - "
							+ getResources().getString(
									R.string.strGPSStatus_PRECISION) + ": "
							+ mPrecision + " - (" + mBearing
									 + ")");

					// The chronometer only advances after a start, whether the start came from
					// this countdown or from elsewhere.
					if (isRaceStarted == true) {

						runChronometerTick();

					}

				} catch (Exception ex) {
				}
			}
		});

	}

}
