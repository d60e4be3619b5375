package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class RallyLite extends Activity
{
	/* Variables */
	public static boolean D = false;
	
	/**
	 * When true, the odometer may be reset automatically on a track change, subject to the
	 * per-type reset flags.
	 */
	private boolean isAUTO_RESET_ENABLED = true;
	private double W = 0;
	
	private MediaPlayer mpbeep;
	private MediaPlayer mpalarm;
	private int LOG_TYPE = 0;
	/**
	 * This is the tick period in milliseconds. The sound throttling handles only 1000, 500 and
	 * 100.
	 */
	private int PAUSE = 1000;
	/**
	 * This is the interval in milliseconds between rows written to the log file.
	 */
	private int LOG_PAUSE = 60000;
	private int ALERT_TIME_TRACK_CHANGE = 5;
	private boolean isSPEED_RESET = false;
	private boolean isDESLOCATION_RESET = false;
	private boolean isNEUTRAL_RESET = false;
	private int LOG_INT = 0;
	private DecimalFormat dfW = new DecimalFormat("0.000");
	private DecimalFormat dfodometer = new DecimalFormat("#0.000");
	private DecimalFormat dfspeed = new DecimalFormat("#00");
	private DecimalFormat latlog = new DecimalFormat("#00.00000");
	
	/* GUI Variables */
	private TextView textViewChronometer;
	/* End GUI */
	
	/* Variables for GPS */
	private int nunsatellites = 0;
	private String mPrecision = "0";
	private String mGPSStatus = "";
	private String mBearing = "";
	private double latitude_val = 0;
	private double longitude_val = 0;
	private int altitude_val = 0;
	private double odometerMeasured = 0;
	private double odometerCalculated = 0;
	private double speedMeasured = 0;
	private double speedCalculated = 0;
	private int delay = 0;
	/* Variables for GPS */
	
	/* Variables */
	private String addDelay = "00:00:00";
	public static String curTimeFormat;
	public static String curRaceTime;
	private long chronobase = 0;
	private long elapsedTime = 0;
	private List<TrackRecords> myTracks = new ArrayList<TrackRecords>();
	private int x = 0;
	private SaveLog datasavelog;
	static DebugLog DLogFile = new DebugLog();
	public static boolean isDEBUG_FILE_LOG_OPENED = false;
	//--------------------------------------------------------

	private boolean isFILE_LOG_OPENED = false;
	
	// variables used in RefreshData and RefreshDisplay
	private int track_value = 0;
	private double ki_value = 0;
	private double kf_value = 0;
	private double speed_value = 0;
	private long starttime_value = 0;
	private long endtime_value = 0;
	private long remaintracktime_value = 0;
	private TrackRecords trcs;
	private String type_value;
	
	private double nextki_value = 0;
	private double nextkf_value = 0;	
	private long nextendtime_value = 0;
	private TrackRecords nexttrcs;
	private String nexttype_value;
	
	// sound counters
	private int SOUND_INT = 0;
	private int SOUND_BEEP_INT = 0;
	private boolean SOUND_BEEP_ENABLE = false;
	
	//-----------
	
	/** Chronometer tick */
	public void runChronometerTick()
	{
		if (D)
		{
			Log.e("MobileRallyLite", "++ runChronometerTick ++");
			if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick ++");	     	
		}
		
		// ++++ 1 Auto update
		elapsedTime = (System.currentTimeMillis() - chronobase);
		
		// ++++ 2 Get chronometer string for display and file printing
		curRaceTime = Common.TimeMili2String(elapsedTime, false);
		
		// ++++ 3 Print chronometer on screen
		textViewChronometer.setText(curRaceTime);
		
		// ++++ 4 x = index to array of myTracks 
		if (x < myTracks.size())
		{
			if (D)
			{
				Log.e("MobileRallyLite", "++ runChronometerTick: TRACK: " + x + " of " + myTracks.size() + " ++");
				if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick: TRACK: " + x + " of " + myTracks.size() + " ++");
			}
	
			// ++++ 5 Get track from array myTrack
			trcs = myTracks.get(x);
			
			// ++++ 6 RefreshData
			type_value = trcs.getType();
			track_value = Common.String2Int(trcs.getTrack());
			ki_value = Common.String2Double(trcs.getKi());
			kf_value = Common.String2Double(trcs.getKf());
			speed_value = Common.String2Double(trcs.getSpeed());
			
			// The track start is its scheduled start time shifted by the global addDelay, both in
			// milliseconds. With addDelay "00:00:00" the scheduled time is used unchanged.
			starttime_value = Common.String2TimeMili(trcs.getStarttime()) + Common.String2TimeMili(addDelay);

			if (x + 1 < myTracks.size())
			{
				nexttrcs = myTracks.get(x + 1);
				nexttype_value = nexttrcs.getType();
				// The current track ends when the next one starts, so the end time comes from
				// record x + 1. On the last track the next-track fields fall back to empty or
				// zero. nexttype_value becomes "" rather than null, so the equals checks in the
				// reset test stay valid.
				endtime_value = Common.String2TimeMili(nexttrcs.getStarttime()) + Common.String2TimeMili(addDelay);
				nextki_value = Common.String2Double(nexttrcs.getKi());
				nextkf_value = Common.String2Double(nexttrcs.getKf());
			}
			else
			{			
				nexttype_value = "";
				endtime_value = 0;
				nextki_value = 0;
				nextkf_value = 0;						
			}

			if (x + 2 < myTracks.size())
			{
				nexttrcs = myTracks.get(x + 2);
				// This is the end time of the track after the next one, taken from the start of
				// record x + 2, or 0 when fewer than two records follow.
				nextendtime_value = Common.String2TimeMili(nexttrcs.getStarttime()) + Common.String2TimeMili(addDelay);
			} 
			else
			{			
				nextendtime_value = 0;
			}		
		
			ComputeData();
			if (D)	
			{
				Log.e("MobileRallyLite", "++ runChronometerTick: ComputeData ++");
				if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick: ComputeData ++");
			}

			// ++++ 7 RefreshDisplay
			DisplayData();
			if (D)	
			{
				Log.e("MobileRallyLite", "++ runChronometerTick: DisplayData ++");
				if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick: DisplayData ++");
			}
			
			// ++++ 8 File SaveLog
			if (isFILE_LOG_OPENED)	{
				if (D) {
					Log.e("MobileRallyLite", "++ runChronometerTick: SaveLog ++");
					if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick: SaveLog ++");
				}

				// ++++ 8.1 with 60 second pause
				if (LOG_INT >= LOG_PAUSE) LOG_INT = 0;
				if (LOG_INT == 0) {
					datasavelog.write(curTimeFormat, curRaceTime, type_value, Common.Int2String(track_value), dfodometer.format(ki_value), dfodometer.format(kf_value),						
							dfodometer.format(odometerMeasured), dfodometer.format(odometerCalculated), 
							dfW.format(W), dfspeed.format(speed_value), dfspeed.format(speedMeasured), 
							dfspeed.format(speedCalculated), Common.Int2String(delay), 
							latlog.format(latitude_val), latlog.format(longitude_val), dfspeed.format(altitude_val),
							Common.Int2String(nunsatellites), mGPSStatus, mPrecision, mBearing);
				}
				LOG_INT += PAUSE;
			}
			
			if (D)	{
				Log.e("MobileRallyLite",
						"++ runChronometerTick: " + type_value + ";" +							
								Common.Int2String(track_value) + ";" +
								dfodometer.format(ki_value) + ";" +
								dfodometer.format(kf_value) + ";" +								
								dfodometer.format(odometerMeasured) + ";" +
								dfodometer.format(odometerCalculated) + ";" +
								dfW.format(W) + ";" +
								dfspeed.format(speed_value) + ";" +
								dfspeed.format(speedMeasured) + ";" +
								dfspeed.format(speedCalculated) + ";" +
								Common.Int2String(delay) + ";" +
								latlog.format(latitude_val) + ";" +
								latlog.format(longitude_val) + ";" +
								dfspeed.format(altitude_val) +
								" ++");	
				
				if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime,
						"++ runChronometerTick: " + type_value + ";" +							
								Common.Int2String(track_value) + ";" +
								dfodometer.format(ki_value) + ";" +
								dfodometer.format(kf_value) + ";" +								
								dfodometer.format(odometerMeasured) + ";" +
								dfodometer.format(odometerCalculated) + ";" +
								dfW.format(W) + ";" +
								dfspeed.format(speed_value) + ";" +
								dfspeed.format(speedMeasured) + ";" +
								dfspeed.format(speedCalculated) + ";" +
								Common.Int2String(delay) + ";" +
								latlog.format(latitude_val) + ";" +
								latlog.format(longitude_val) + ";" +
								dfspeed.format(altitude_val) +
								" ++");	
			}

			// Play sound
			if (SOUND_BEEP_ENABLE) {
				// The beep starts once ALERT_TIME_TRACK_CHANGE seconds or less remain. For
				// example, 5 * 1000 = 5000 ms before the track change.
				if (remaintracktime_value <= ALERT_TIME_TRACK_CHANGE * 1000) {
					PlayBeep();
					if (D) Log.e("RALLY", "++ remaintracktime_value= " + remaintracktime_value);
			 	}
			}
			
			// ++++ 9 Move to next track if time is over			
			if (remaintracktime_value <= PAUSE)	{
				if (D)
				{
					Log.e("MobileRallyLite", "++ runChronometerTick: Move to next track if time is over ++");
					if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick: Move to next track if time is over ++");
				}
				
				x = x + 1;
				SOUND_INT = 0;
				SOUND_BEEP_INT = 0;	
				
				// ++++ 10 Reset Odometer
				if (isAUTO_RESET_ENABLED)
				{					
					// The odometer is reset on a track change only when the next track starts at
					// kilometre 0. Its type must also match a reset option that is switched on:
					// "V" speed, "D" deslocation, "N" neutral. After the last track nexttype_value
					// is "", which matches none of these, so no reset happens.
					if (nextki_value == 0 &&
							(
								// reset odometer when the next track's type has its reset option enabled
							(isSPEED_RESET && nexttype_value.equals("V")) 
							|| (isDESLOCATION_RESET && nexttype_value.equals("D")) 
							|| (isNEUTRAL_RESET && nexttype_value.equals("N")) 
							)
						)
					{
						if (D)
						{
							Log.e("MobileRallyLite", "++ runChronometerTick: Reset odometer ++");
							if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ runChronometerTick: Reset odometer ++");
						}
						ResetOdomenter();
					}
				}
			}
		}
		else
		{
			// Once every track is used up the log file is closed, and the flag is cleared so later
			// ticks do not close it again.
			if (isFILE_LOG_OPENED) {				
				datasavelog.close(LOG_TYPE);
				isFILE_LOG_OPENED = false;
			}
		}   		
	}
	
	/**
	 * Each call is one timer tick; see PlayAlarm for the matching alarm logic.
	 */
	public void PlayBeep()	{
		if (D)
		{
			Log.e("MobileRallyLite", "++ PlayBeep ++");
			if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ PlaySound ++");	
		}
		// The counter limits the beep to one start per second whatever the tick rate. At PAUSE
		// 1000 it resets every tick, at 500 every 2 ticks and at 100 every 10. For any other PAUSE
		// it is not reset here, only on a track change.
		if (SOUND_BEEP_INT == 0)
			mpbeep.start();
		
		SOUND_BEEP_INT = SOUND_BEEP_INT + 1;
		if (PAUSE == 1000) SOUND_BEEP_INT = 0;
			else if (PAUSE == 500)
			{
				if (SOUND_BEEP_INT == 2)
					SOUND_BEEP_INT = 0;
			}
			else if (PAUSE == 100)
			{
				if (SOUND_BEEP_INT == 10)
					SOUND_BEEP_INT = 0;
			}
	}
	
	public void PlayAlarm()	{
		if (D)
		{
			Log.e("MobileRallyLite", "++ PlaySound ++");
			if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ PlaySound ++");	
		}
		// This uses the same once-per-second throttling as PlayBeep, driven by its own counter
		// SOUND_INT.
		if (SOUND_INT == 0)
			mpalarm.start();
		
		SOUND_INT = SOUND_INT + 1;
		if (PAUSE == 1000)
			SOUND_INT = 0;
		else if (PAUSE == 500)
		{
			if (SOUND_INT == 2)
				SOUND_INT = 0;
		}
		else if (PAUSE == 100)
		{
			if (SOUND_INT == 10)
				SOUND_INT = 0;
		}
	}
	
	/**
	 * Downloading file from URL
	 */
	public void DownloadFromUrl(String imageURL, String fileName) {
		if (D)
		{
			Log.e("MobileRallyLite", "++ DownloadFromUrl ++");
			if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl ++");
		}
		
        try {
                URL url = new URL(imageURL);
                File file = new File(fileName);
               
                long startTime = System.currentTimeMillis();
	     		if (D)
				{
					Log.e("MobileRallyLite", "++ DownloadFromUrl: download url:" + url + " ++");
					if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: download url:" + url + " ++");
				}
               
         
                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();
         
                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
         
                /*
                 * Read bytes to the Buffer until there is nothing more to read(-1).
                 */
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                // The stream is read one byte at a time until read returns -1 at end of stream.
                while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                }
       
                /* Write the bytes read to the file. */
                if (D)
				{
					Log.e("MobileRallyLite", "++ DownloadFromUrl: downloaded file name:" + fileName + " ++");
					if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: downloaded file name:" + fileName + " ++");
				}
                // This opens the target file, creating it or truncating any existing file with
                // that name.
                FileOutputStream fos = new FileOutputStream(file);
                try {
						fos.write(baf.toByteArray());
						// A failure to close is only logged, and the timing message still follows.
						try {
							fos.close();
							if (D) Log.e("MobileRallyLite", "++ DownloadFromUrl: File downloaded !!! ++");
						} catch (IOException e) {
							if (D)
							{
								Log.e("MobileRallyLite", "++ DownloadFromUrl: Error: " + e + " ++");
								if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: Error: " + e + " ++");
							}
						}			        	
						long endTime 	= System.currentTimeMillis();
						if (D) Log.e("MobileRallyLite", "++ DownloadFromUrl: download ready in" + ((endTime - startTime) / 1000) + " sec ++");
                	} catch (IOException e) {						
						if (D)
						{
							Log.e("MobileRallyLite", "++ DownloadFromUrl: Error: " + e + " ++");
							if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: Error: " + e + " ++");
						}						
					}
       
        } catch (MalformedURLException e) {
			if (D)
			{
				Log.e("MobileRallyLite", "++ DownloadFromUrl: Error: " + e + " ++");
				if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: Error: " + e + " ++");
			}
        } catch (FileNotFoundException e) {
        	if (D)
        	{
        		Log.e("MobileRallyLite", "++ DownloadFromUrl: Error: " + e + " ++");
        		if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: Error: " + e + " ++");
        	}
        } catch (IOException e) {
                if (D)
                {
                	Log.e("MobileRallyLite", "++ DownloadFromUrl: Error: " + e + " ++");
                	if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ DownloadFromUrl: Error: " + e + " ++");
                }
        }
	}
	
	/**
	*   Get current Display type
	*/
    public String GetDisplayType() {      	
       	// Densities other than low, medium and high leave this null.
       	String ScreenType = null;
    	DisplayMetrics m = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(m);
   		switch(m.densityDpi)
   		{      		
    		case DisplayMetrics.DENSITY_LOW:
    			ScreenType = "ldpi";	
    	        break;
    		case DisplayMetrics.DENSITY_MEDIUM:
    			ScreenType = "mdpi";	
    			break;
    	   	case DisplayMetrics.DENSITY_HIGH:
    	   		ScreenType = "hdpi";
    	   		break;
    	}
    	return ScreenType;
    }
    
    /** Get application version name **/
    public String getAppVersion()
    {
    	// This stays "N/A" if the package lookup fails.
    	String versionApp = "N/A"; 
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionApp = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        return versionApp;
    }
	
	/** ====================== **/
	/**   UPGRADE FUNCTIONS   **/
	/** ====================== **/
	
    public void ChannelDownloadFile(String in, String out)
    {
    	if (D)
		{
    		Log.e("MobileRallyLite", "++ ChannelDownloadFile ++");
    		if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ ChannelDownloadFile ++");
		}
    	
    	DownloadFile _downloadFile = new DownloadFile();
    	_downloadFile.execute(in, out);    	
    }
    
    public void playButtonBeep(MediaPlayer mpbuttonbeep) {
		if (D)
		{
			Log.e("MobileRallyLite", "++ playButtonBeep() ++");
		    if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ playButtonBeep() ++");
		}		    
	    // start can throw IllegalStateException when the player is not in a startable state. The
	    // error is logged and the button press carries on without sound.
	    try
	    {
	    	mpbuttonbeep.start();  
    	} catch(IllegalStateException e) {
    		if (D)
    		{
	    		Log.e("MobileRallyLite", "++ mpbuttonbeep.start() error: " + e + " ++");
    			if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ mpbuttonbeep.start() error: " + e + " ++");
    		}
    	}
    }
    
	/** Set Airplane mode */
	public boolean setAirPlaneMode(int onstate)
	{
		if (D)
		{
			Log.e("MobileRallyLite", "++ setAirPlaneMode() ++");
		    if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ setAirPlaneMode() ++");
		}		    
		try {
			// Only 0 and 1 are written to the setting. Any other value leaves it unchanged, but
			// the current state is still broadcast.
			switch(onstate)
			{
				case 0:
					Settings.System.putInt(getBaseContext().getContentResolver(), "airplane_mode_on", onstate);
					break;
				case 1:
		    		Settings.System.putInt(getBaseContext().getContentResolver(), "airplane_mode_on", onstate);
					break;
			}
			
	        // The broadcast state is read back from the setting rather than taken from onstate, so
	        // it reflects what was actually stored.
	        boolean isEnabled 		= Settings.System.getInt(getBaseContext().getContentResolver(), "airplane_mode_on", 0) == 1;
	        Intent intent 			= new Intent("android.intent.action.AIRPLANE_MODE");
	        intent.putExtra("state", isEnabled);
	        getBaseContext().sendBroadcast(intent);
		} catch (Exception e) {   
			if (D) 
			{
				Log.e("MobileRallyLite", "++ setAirPlaneMode() error: " + e + " ++");
				if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat, curRaceTime, "++ setAirPlaneMode() error: " + e + " ++");
			}
		}
		// The result is always false, whether or not the change succeeded.
		return false;
	}
		
}
