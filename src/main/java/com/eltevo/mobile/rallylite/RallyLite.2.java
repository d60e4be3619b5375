package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RallyLite extends Activity {

	// Debugging
	public static boolean D = false;

	// Open Bundle
	private Bundle extras = null;

	// File Home Directories
	private String CHANNEL_HOME_DIRECTORY = HOME_DIRECTORY + "channel/";
	private String HOME_DIRECTORY_LIST = HOME_DIRECTORY;
	private String CHANNEL_XML = HOME_DIRECTORY + "channel/channel.ctx";

	// Channel Preferences
	private String DEFAULT_CHANNEL_PREFERENCE = "http://downloads.example";

	// Control File Name
	private String FilePathRace;

	// Global Preferences
	private boolean isSOUND_ENABLED = true;
	private boolean isGPS_ENABLED = true;
	private boolean GPS_ALERT = false;
	private double ODO_CORRECTION = 0;
	private int LOG_TYPE = 0;
	private int MINIMAL_GPS_DISTANCE_UPDATE = 0;
	private int BENCH_LAYOUT = 0;
	private boolean isAIR_PLANE_MODE = false;

	// GPS
	private LocationListener mlocListener;
	private LocationManager mlocManager;
	private MyGPSListener mGpsListener;
	private String GPS_DEFAULT_PROVIDER = "gps";
	private DecimalFormat dfodometer = new DecimalFormat("#0.000");
	private String mGPSStatus = "";
	private boolean isGPSListenerStarted = false;

	// Odometer
	private double odometerMeasured = 0;

	// ODO Buttons
	private TextView textViewOdometroGPS;

	// Button sound efect
	private MediaPlayer mpbuttonbenbeep;
	private MediaPlayer mpbuttonincbeep;
	private MediaPlayer mpbuttondecbeep;

	// Parameter to display on execution
	public static String curRaceTime;
	public static String curTimeFormat;

	// Menu's Items
	private MenuItem OpenMenu;
	private MenuItem StartMenu;
	private MenuItem StartAtMenu;
	private MenuItem SetTimeMenu;
	private MenuItem SetDelayMenu;
	private MenuItem StopMenu;

	// Current time of race
	private long chronobase = 0;

	// Time STart via Configuration
	private long startrace = 0;
	private boolean isAutoStart = false;

	// Race Control Flags
	private Boolean isRaceStarted = false;
	private boolean isFILE_LOADED = false;

	// Start At track selection
	private int START_TRACK_NUMBER = 1;
	private String START_TRACK_TIME = null;
	private long START_TRACK_TIMEMILI = 0;

	// Loaded tracks
	private List<TrackRecords> myTracks = new ArrayList<>();
	private int myTrackSize = 0;
	private int x = 0;

	// Test Mode
	public static boolean isDEBUG_FILE_LOG_OPENED = false;
	static DebugLog DLogFile = new DebugLog();

	// Menu Options
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent serverIntent = null;

		if (D) {
			Log.e("MobileRallyLite", "++ onOptionsItemSelected ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime,
						"++ onOptionsItemSelected ++");
		}

		switch (item.getItemId()) {

		case R.id.RaceClockItem:
			setClock();
			return true;
		case R.id.RaceOpenItem:
			serverIntent = new Intent(this, FileChooser.class);
			serverIntent.putExtra("HOME_DIRECTORY_LIST", HOME_DIRECTORY_LIST);
			startActivityForResult(serverIntent, 0);
			return true;
		case R.id.RaceTimeItem:
			setStartRaceTime();
			return true;
		case R.id.RaceStartItem:
			StartRace();
			return true;
		case R.id.RaceStartAtItem:
			StartAtRace();
			return true;
		case R.id.RaceDelayItem:
			setRaceDelay();
			return true;
		case R.id.RaceStopItem:
			StopRace();
			return true;
		case R.id.RaceCloseItem:
			CloseRace();
			return true;
		case R.id.ChannelRefreshItem:
			// The channel file is downloaded only if its directory exists or could be created.
			if (Common.CreateHomeDir(CHANNEL_HOME_DIRECTORY))
				ChannelDownloadFile(DEFAULT_CHANNEL_PREFERENCE,
						(CHANNEL_HOME_DIRECTORY + "channel.ctx"));
			return true;
		case R.id.ChannelRaceDownloadItem: {
			File xmlchannel = new File(CHANNEL_XML);
			// An existing channel file opens the channel list; otherwise it is downloaded first
			// and the list is not opened.
			if (xmlchannel.exists()) {
				serverIntent = new Intent(this, Channel.class);
				startActivity(serverIntent);
			} else {
				if (Common.CreateHomeDir(CHANNEL_HOME_DIRECTORY))
					ChannelDownloadFile(DEFAULT_CHANNEL_PREFERENCE,
							(CHANNEL_HOME_DIRECTORY + "channel.ctx"));
			}
			return true;
		}
		case R.id.PreferencesItem: {
			serverIntent = new Intent(this, Preferences.class);
			startActivity(serverIntent);

			return true;
		}
		case R.id.CommentItem:
			Intent internet = new Intent(android.content.Intent.ACTION_VIEW);
			Uri u = Uri
					.parse("https://market.android.com/details?id=com.eltevo.mobile.rallylite");
			internet.setData(u);
			// Without an app for the link or share intent, a toast is shown instead of letting the
			// exception end the activity.
			try {
				startActivity(internet);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.strNoClients, Toast.LENGTH_SHORT)
						.show();
			}
			return true;

		case R.id.ShareItem:
			Intent mail = new Intent(android.content.Intent.ACTION_SEND);
			mail.setType("text/plain");
			mail.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.strShareSubject));
			mail.putExtra(android.content.Intent.EXTRA_TEXT,
					getResources().getString(R.string.strShareBody));

			try {
				startActivity(Intent.createChooser(mail, getResources()
						.getString(R.string.strSendEmail)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.strNoClients, Toast.LENGTH_SHORT)
						.show();
			}
			return true;

		case R.id.LicenseItem:
			showLicense();
			return true;

		case R.id.HelpItem:
			showHelp();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	// Buttons
	public void onClick(View v) {
		if (D) {
			Log.e("MobileRallyLite", "++ onClick ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime, "++ onClick ++");
		}

		switch (v.getId()) {
		case R.id.imageViewSound: // Sound
			soundOnOff();
			break;

		case R.id.textViewOdometroIdeal: // Add Distance
			// Manual distance is taken only when GPS is off; with GPS on the ideal odometer
			// ignores taps.
			if (!isGPS_ENABLED) { // Only if there's no GPS
				addODO();
			}
			break;

		case R.id.textViewOdometroGPS: // Reset Odometer
			if (isGPS_ENABLED) { // Only if there's GPS enabled
				DialogResetOdometer();
			}
			break;

		case R.id.btnODOPlus: // Odometer Manual Correction +
			if (isSOUND_ENABLED) {
				playButtonBeep(mpbuttonincbeep);
			}
			// ODO_CORRECTION is divided by 1000 because the odometer is kept in the larger unit; a
			// correction of 10 adds 0.010 to the display.
			odometerMeasured += ODO_CORRECTION / 1000;
			textViewOdometroGPS.setText(dfodometer.format(odometerMeasured));
			break;

		case R.id.btnODOBench: // Bench
			if (isSOUND_ENABLED) {
				playButtonBeep(mpbuttonbenbeep);
			}
			// The bench beep plays even when GPS is off, but the bench is set only with GPS on.
			if (isGPS_ENABLED) { // Enabled only if there's GPS enabled
				// BENCH_LAYOUT 0 picks the normal bench view; any other value picks the large one.
				if (BENCH_LAYOUT == 0) {
					setBench(odometerMeasured);
				} else {
					setBenchLarge(odometerMeasured);
				}
			}
			break;

		case R.id.btnODOMinus: // Odometer Manual Correction -
			if (isSOUND_ENABLED) {
				playButtonBeep(mpbuttondecbeep);
			}
			// Mirrors the plus button; the total is not clamped, so repeated presses can drive it
			// below zero.
			odometerMeasured -= ODO_CORRECTION / 1000;
			textViewOdometroGPS.setText(dfodometer.format(odometerMeasured));
			break;
		}

	}

	// Receives Open File and GPS Settings Results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D) {
			Log.e("MobileRallyLite", "++ onActivityResult ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime,
						"++ onActivityResult ++");
		}

		super.onActivityResult(requestCode, resultCode, data);
		if (D) {
			Log.e("MobileRallyLite", "++ onActivityResult: code " + resultCode + " ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime,
						"++ onActivityResult: code " + resultCode + " ++");
		}

		switch (requestCode) {
		case 0: // File chooser
			// The chooser can return with no Intent, for example when backed out, so a null data
			// is treated as no selection.
			try {
				extras = data.getExtras();
			} catch (NullPointerException e) {
				extras = null;
			}
			// Without extras no file is loaded and FilePathRace keeps its old value.
			if (extras != null) {
				FilePathRace = extras.getString("filepath");
				Log.v("RALLY", "Open: " + FilePathRace);

				loadRace(FilePathRace, LOG_TYPE);
			}
			break;
		case 1: // GPS settings
			// Request 1 returns from the location settings screen; the flag is only cleared here,
			// so turning GPS on there does not set isGPS_ENABLED back to true.
			if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isGPS_ENABLED = false;
			}
			break;
		}
	}

	// Starts GPS
	public void StartGPS() {

		if (D) {
			Log.e("MobileRallyLite", "++ StartGPS ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime, "++ StartGPS ++");
		}
		mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS_ALERT stops a second alert from opening while one is on screen; both dialog buttons
		// clear it.
		if ((!mlocManager.isProviderEnabled(GPS_DEFAULT_PROVIDER))
				&& (!GPS_ALERT)) {

			if (D) {
				Log.e("MobileRallyLite", "++ StartGPS:  GpsDisabledAlert ++");
				if (isDEBUG_FILE_LOG_OPENED)
					DLogFile.write(curTimeFormat, curRaceTime,
							"++ StartGPS: GpsDisabledAlert ++");
			}

			// If Android GPS is disabled
			GpsDisabledAlert();
			mGPSStatus = getResources()
					.getString(R.string.strGPSStatus_DISABLED);
		}

		// The listeners are registered only once until StopGPS clears the flag, so repeated calls
		// do not add duplicate listeners.
		if (!isGPSListenerStarted) {
			if (mlocManager.isProviderEnabled(GPS_DEFAULT_PROVIDER)) {
				mlocListener = new MyLocationListener();
				// A minimum time of 0 asks for every fix; only the distance preference limits how
				// often updates arrive.
				mlocManager.requestLocationUpdates(GPS_DEFAULT_PROVIDER, 0,
						MINIMAL_GPS_DISTANCE_UPDATE,
						mlocListener);

				mGpsListener = new MyGPSListener();
				mlocManager.addGpsStatusListener(mGpsListener);

				mGPSStatus = getResources().getString(
						R.string.strGPSStatus_STARTED);
				isGPSListenerStarted = true;
			}
		}

	}

	// If GPS is disabled ask to start the android config
	private void GpsDisabledAlert() {
		if (D) {
			Log.e("MobileRallyLite", "++ GpsDisabledAlert ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime,
						"++ GpsDisabledAlert ++");
		}
		this.GPS_ALERT = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.GPSGPSStatus_ISDISABLED))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.GPSGPSStatus_ENABLEDGPS),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showGpsOptions();
								GPS_ALERT = false;
							}
						});
		builder.setNegativeButton(
				getString(R.string.GPSGPSStatus_DONOTHING),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining turns off GPS use in the app, so the ideal odometer takes
						// manual distance and the GPS odometer cannot be reset.
						dialog.cancel();
						GPS_ALERT = false;
						isGPS_ENABLED = false;
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Activates Android GPS ThroughSettings
	private void showGpsOptions() {
		if (D) {
			Log.e("MobileRallyLite", "++ showGpsOptions ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime,
						"++ showGpsOptions ++");
		}

		Intent gpsOptionsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 1 is handled in onActivityResult to recheck the provider.
		startActivityForResult(gpsOptionsIntent, 1);
	}

	// Stops GPS
	public void StopGPS() {

		if (D) {
			Log.e("MobileRallyLite", "++ StopGPS ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime, "++ StopGPS ++");
		}
		// mlocManager is null until StartGPS has run, so stopping before starting does nothing.
		if (mlocManager != null) {
			if (isGPSListenerStarted) {

				if (D) {
					Log.e("MobileRallyLite", "++ StopGPS: RemoveGPSUpdates ++");
					if (isDEBUG_FILE_LOG_OPENED)
						DLogFile.write(curTimeFormat, curRaceTime,
								"++ StopGPS: RemoveGPSUpdates ++");
				}

				// The flag is cleared only after both listeners are removed, so StartGPS can
				// register new ones afterwards.
				mlocManager.removeUpdates(mlocListener);
				mlocManager.removeGpsStatusListener(mGpsListener);
				isGPSListenerStarted = false;
				mGPSStatus = getResources()
						.getString(R.string.strGPSStatus_STOPED);
			}
		}
	}

	// Starts the Race
	public void StartRace() {
		if (D) {
			Log.e("MobileRallyLite", "++ StartRace ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime, "++ StartRace ++");
		}

		// Airplane mode is switched on before the file check, so it changes even when no race file
		// is loaded.
		if (isAIR_PLANE_MODE)
			setAirPlaneMode(1);

		if (isFILE_LOADED) {
			if (D) {
				Log.e("MobileRallyLite", "++ StartRace: FILE_LOADED ++");
				if (isDEBUG_FILE_LOG_OPENED)
					DLogFile.write(curTimeFormat, curRaceTime,
							"++ StartRace: FILE_LOADED ++");
			}
			// A configured start time defers the start: only isAutoStart is set here, and the
			// clock, odometer and menus are left unchanged.
			if (startrace > 0) {
				if (D) {
					Log.e("MobileRallyLite", "++ StartRace: AutoStart ++");
					if (isDEBUG_FILE_LOG_OPENED)
						DLogFile.write(curTimeFormat, curRaceTime,
								"++ StartRace: AutoStart ++");
				}
				isAutoStart = true;
			} else {
				if (D) {
					Log.e("MobileRallyLite", "++ StartRace: RaceStarted ++");
					if (isDEBUG_FILE_LOG_OPENED)
						DLogFile.write(curTimeFormat, curRaceTime,
								"++ StartRace: RaceStarted ++");
				}
				// Starting at a later track backdates the chrono base by that track's start time,
				// so the race clock reads that time at once; with track 3 set to start at 600000
				// ms, the clock shows 600000 ms when the race begins.
				if (START_TRACK_NUMBER > 1) {
					chronobase = System.currentTimeMillis()
							- START_TRACK_TIMEMILI;
					if (D)
						Log.v("RALLY", "Current: "
								+ System.currentTimeMillis()
								+ " START_TRACK_TIMEMILI: "
								+ START_TRACK_TIMEMILI + " chronobase: "
								+ chronobase);
					// x is set to the zero-based index of the chosen track, so track 3 gives x =
					// 2.
					x = START_TRACK_NUMBER - 1;
				} else {
					chronobase = System.currentTimeMillis();
				}
				// Reinicia odometro
				ResetOdomenter();

				// Once started, only stop and delay stay available; opening, start, start-at and
				// time setting are disabled until the race ends.
				StopMenu.setEnabled(true);
				StartMenu.setEnabled(false);
				StartAtMenu.setEnabled(false);
				SetDelayMenu.setEnabled(true);
				SetTimeMenu.setEnabled(false);
				isRaceStarted = true;
				OpenMenu.setEnabled(false);
			}
		}

	}

	// Start At
	public void StartAtRace() {

		if (D) {
			Log.e("MobileRallyLite", "++ StartAtRace ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime,
						"++ StartAtRace ++");
		}

		final Dialog dialogStartAt = new Dialog(RallyLite.this);

		dialogStartAt.setContentView(R.layout.startat_view);
		dialogStartAt.setTitle(R.string.strRaceStartAtTitle);
		dialogStartAt.setCancelable(true);

		final EditText editTrackNum = (EditText) dialogStartAt
				.findViewById(R.id.editTextTrackNum);
		editTrackNum.setText(Common.Int2String(START_TRACK_NUMBER));

		Button btnTrackPlus = (Button) dialogStartAt
				.findViewById(R.id.btnTrackPlus);
		Button btnTrackMinus = (Button) dialogStartAt
				.findViewById(R.id.btnTrackMinus);
		Button btnSetTrack = (Button) dialogStartAt
				.findViewById(R.id.btnSetTrack);
		Button btnCancelTrack = (Button) dialogStartAt
				.findViewById(R.id.btnCancelTrack);
		final TextView textViewStartAt = (TextView) dialogStartAt
				.findViewById(R.id.textViewStartAt);
		textViewStartAt.setText(Common.getStartTime(myTracks, START_TRACK_NUMBER - 1));

		btnTrackPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is read again before each step, so a number typed by hand is the one
				// stepped from.
				START_TRACK_NUMBER = Common.String2Int(editTrackNum.getText()
						.toString());
				// Plus wraps from the last track back to 1, so the number stays within 1 to
				// myTrackSize.
				if (START_TRACK_NUMBER < myTrackSize) {
					START_TRACK_NUMBER = START_TRACK_NUMBER + 1;
				} else {
					START_TRACK_NUMBER = 1;
				}
				editTrackNum.setText(Common.Int2String(START_TRACK_NUMBER));
				textViewStartAt.setText(Common.getStartTime(myTracks,
						START_TRACK_NUMBER - 1));
			}
		});

		btnTrackMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				START_TRACK_NUMBER = Common.String2Int(editTrackNum.getText()
						.toString());
				// Minus wraps from track 1 to the last track; with no tracks loaded this sets the
				// number to 0.
				if (START_TRACK_NUMBER > 1) {
					START_TRACK_NUMBER = START_TRACK_NUMBER - 1;
				} else {
					START_TRACK_NUMBER = myTrackSize;
				}
				editTrackNum.setText(Common.Int2String(START_TRACK_NUMBER));
				textViewStartAt.setText(Common.getStartTime(myTracks,
						START_TRACK_NUMBER - 1));
			}
		});

		btnSetTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				START_TRACK_NUMBER = Common.String2Int(editTrackNum.getText()
						.toString());
				// Only a number from 1 to myTrackSize is accepted; otherwise the dialog stays open
				// and the time fields keep their old values.
				if (START_TRACK_NUMBER > 0
						&& START_TRACK_NUMBER <= myTrackSize) {
					START_TRACK_TIME = Common.getStartTime(myTracks,
							START_TRACK_NUMBER - 1);
					START_TRACK_TIMEMILI = Common.String2TimeMili(START_TRACK_TIME);
					dialogStartAt.dismiss();
				}
			}
		});

		btnCancelTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel puts the race back to a start from the first track with no time offset.
				START_TRACK_NUMBER = 1; // Start from begin
				START_TRACK_TIME = null;
				START_TRACK_TIMEMILI = 0;
				dialogStartAt.dismiss();
			}
		});

		dialogStartAt.show();

	}

	// Stops the Race
	public void StopRace() {
		if (D) {
			Log.e("MobileRallyLite", "++ StopRace ++");
			if (isDEBUG_FILE_LOG_OPENED)
				DLogFile.write(curTimeFormat, curRaceTime, "++ StopRace ++");
		}

	}

}
