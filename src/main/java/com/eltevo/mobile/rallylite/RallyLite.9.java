package com.eltevo.mobile.rallylite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Iterator;

public class RallyLite extends Activity {

	// Public Vars
	public static String curRaceTime;
	public static String curTimeFormat;
	public static boolean D = false; // Debug mode
	public static boolean isDEBUG_FILE_LOG_OPENED = false; // Debug log file opened
	
	// DebugLog
	static DebugLog DLogFile = new DebugLog();
	
	// Private Vars
	private LocationManager mlocManager;
	private Location mLastLocation;

    private int PAUSE = 1000; //milliseconds
    private int MINIMAL_GPS_SPEEDY = 0;

    private int ROUND_NUMBER = 6;

    private DecimalFormat dfspeed = new DecimalFormat ("#00");

    private long mLastLocationMillis = 0;
	private int nunsatellites = 0;
	private String mPrecision = "0";
	private String mGPSStatus = "";
	private String mBearing = "";
	private boolean isGPSFix = false;

    private double latitude_oldval = 0.0;
    private double latitude_val = 0.0;

    private double longitude_oldval = 0.0;
    private double longitude_val = 0.0;

    private int altitude_val = 0;
    private int speed_val = 0;
    private double distanceMeasured = 0.0;

    private boolean isClockRunning = true;
    private TextView textViewSateliteInfo;
    
    // For Downloading Custom Ads's in just one file.
    private String urlAds = "http://ads.example/webservices/customads.php?ScreenType=ldpi";
    private final String fileAds = HOME_DIRECTORY+"imageAds.png";

	//
    // Class OdometerString
    //
	class OdometerString {
    	
    	String strOdometer="";
    	
    	public void set(String new_odometer_string) {
           	strOdometer = new_odometer_string;
    	}
    	
    	public void add(String add_one_digit) {
           	strOdometer = strOdometer + add_one_digit;
    	}
    	
    	public String get() {
           	return strOdometer;
        }
    	
    	/**
    	 * Drops the last character; with fewer than two characters the string becomes empty rather
    	 * than failing on substring.
    	 */
    	public String remove() {
    		String new_odometer_string;
    		int idxstr = strOdometer.length();
    		if ( idxstr < 2) {
           		new_odometer_string = "";
           } else {
        	   new_odometer_string = strOdometer.substring(0, (idxstr-1));
           }           	
           strOdometer = new_odometer_string;
        	
           return strOdometer;
    	}
    	
    	public String clear() {
    		String new_odometer_string = "";
           	strOdometer = new_odometer_string;
      	
           return strOdometer;
    	}
    }
	

// -- My Location Listener
	
	public class MyLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
		
			if (D) {Log.e("MobileRallyLite", "++ onLocationChanged ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onLocationChanged ++");}

		    if( loc != null ) {
				
		        // Stamped with elapsedRealtime so the fix-age check in the GPS listener is
		        // unaffected by wall-clock changes.
		        mLastLocationMillis = SystemClock.elapsedRealtime();
		        
		        // Accuracy is formatted with at least two integer digits and no decimals, e.g. 7.6
		        // m gives "08".
		        mPrecision = dfspeed.format(loc.getAccuracy());
				
				mBearing = Common.TextBearing(loc.getBearing());
				// Cleared so a fix that seeds the first point contributes no distance.
				distanceMeasured = 0.00;
				
		        speed_val = Math.round(loc.getSpeed());
		        // Coordinates are rounded to ROUND_NUMBER (6) decimal places before comparison and
		        // distance use.
		        latitude_val = Common.roundDouble(loc.getLatitude(),ROUND_NUMBER);
		        longitude_val = Common.roundDouble(loc.getLongitude(),ROUND_NUMBER);
		        // Altitude is rounded to whole metres.
		        altitude_val = (int)Math.round(loc.getAltitude());
				
		        //
		        // Real time flow of location data
		        //
				if ((latitude_oldval == 0 && longitude_oldval == 0)) {
					// No position gathered yet
					if (D) {Log.e("MobileRallyLite", "++ onLocationChanged: no location found: Speed " + speed_val + " Latitude: " + latitude_val + " Longitude: " + longitude_val + " Altitude: " + altitude_val + "++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onLocationChanged: no location found: Speed " + speed_val + " Latitude: " + latitude_val + " Longitude: " + longitude_val + " Altitude: " + altitude_val + "++");}
					latitude_oldval = latitude_val;
					longitude_oldval = longitude_val;
				} else {
					// With the threshold at 0 and speeds rounded from non-negative values, this
					// branch always runs once a previous point exists.
					if (speed_val >= MINIMAL_GPS_SPEEDY) {						
						if (D) {Log.e("MobileRallyLite", "++ onLocationChanged: Speed " + speed_val + " Latitude: " + latitude_val + " Longitude: " + longitude_val + " Altitude: " + altitude_val + "++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onLocationChanged: Speed " + speed_val + " Latitude: " + latitude_val + " Longitude: " + longitude_val + " Altitude: " + altitude_val + "++");}
						// Distance is only the step from the previous stored point to this one; it
						// is reset to 0 on each update before ComputeGPSData reads it.
						distanceMeasured = Common.getGPSDistance(latitude_oldval,longitude_oldval,latitude_val,longitude_val,"K");
						latitude_oldval = latitude_val;
						longitude_oldval = longitude_val;
					}
				}
				if (D) {Log.e("MobileRallyLite", "++ onLocationChanged: ComputeGPSData ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onLocationChanged: ComputeGPSData ++");}
				ComputeGPSData();
				
		        mLastLocation = loc;
		        
		    }
		    
		}
	
		@Override
		public void onProviderDisabled(String provider) {
			
			// Show off status on satelite
			textViewSateliteInfo.setText(R.string.strGPSoff);		    
			
		}
	
		@Override
		public void onProviderEnabled(String provider) {
			
			// Show on status on satelite
			textViewSateliteInfo.setText(R.string.strGPSon);
			
		}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			// Overwritten by the satellite count from the GPS status listener on its next report;
			// Integer.MIN_VALUE marks an update without a satellites extra.
			nunsatellites = extras.getInt("satellites", Integer.MIN_VALUE);
			
	        switch (status) {

	        case LocationProvider.OUT_OF_SERVICE:
	        	// Try change GPS Status code to value in string.xml
	        	mGPSStatus = getResources().getString(R.string.strGPSStatus_OUT_OF_SERVICE);
	            break;
	        case LocationProvider.TEMPORARILY_UNAVAILABLE:
	        	// Try change GPS Status code to value in string.xml
	        	mGPSStatus = getResources().getString(R.string.strGPSStatus_TEMPORARILY_UNAVAILABLE);
	            break;
	        case LocationProvider.AVAILABLE:
	        	// Try change GPS Status code to value in string.xml
	        	mGPSStatus = getResources().getString(R.string.strGPSStatus_AVAILABLE);
	            break;
	            
	        }

		}
		      
	};
	
//-- My GPS listener

	private class MyGPSListener implements GpsStatus.Listener {
		
		public void onGpsStatusChanged(int event) {
			
			if (D) {Log.e("MobileRallyLite", "++ onGpsStatusChanged ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onGpsStatusChanged ++");}


			GpsStatus gpsStatus = mlocManager.getGpsStatus(null);
			
			switch (event) {
			
				case GpsStatus.GPS_EVENT_STARTED:
					// Try change GPS Status code to value in string.xml
					mGPSStatus = getResources().getString(R.string.strGPSStatus_STARTED);
					break;
	
				case GpsStatus.GPS_EVENT_STOPPED:
					// Try change GPS Status code to value in string.xml
					mGPSStatus = getResources().getString(R.string.strGPSStatus_STOPED);
					break;
	
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					if (D) {Log.e("MobileRallyLite", "++ onGpsStatusChanged: GPS_EVENT_FIRST_FIX ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onGpsStatusChanged: GPS_EVENT_FIRST_FIX ++");}

					// Try change GPS Status code to value in string.xml
					mGPSStatus = getResources().getString(R.string.strGPSStatus_FIRST_FIX);
					isGPSFix = true;
					break;
	
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					if (D) {Log.e("MobileRallyLite", "++ onGpsStatusChanged: GPS_EVENT_SATELLITE_STATUS ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onGpsStatusChanged: GPS_EVENT_SATELLITE_STATUS ++");}

					// The count is rebuilt from scratch on each satellite report, counting only
					// satellites used in the fix.
					nunsatellites = 0;
					if (mLastLocation != null) {
						// The fix counts as current only if the last location arrived less than
						// 3000 ms ago on the elapsedRealtime clock, the same clock used when the
						// location was stored.
						isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
					}
					if (isGPSFix) { // A fix has been acquired.
						// Try change GPS Status code to value in string.xml
						mGPSStatus = getResources().getString(R.string.strGPSStatus_FIXED);

					} else { // The fix has been lost.
						// Try change GPS Status code to value in string.xml
						mGPSStatus = "Lost fix...";
						mGPSStatus = getResources().getString(R.string.strGPSStatus_LOST_FIX);
					}
	
				    int prn;
				    float snr;
				    float azmth;
				    float elevn;
				    boolean fix;    
				    Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
				    Iterator<GpsSatellite> satI = satellites.iterator();
	
					while (satI.hasNext()) {
						GpsSatellite satellite = satI.next();
						
						// Log Satelite data
						prn = satellite.getPrn();
						fix = satellite.usedInFix();
						snr = satellite.getSnr();
						azmth = satellite.getAzimuth();
						elevn = satellite.getElevation();
						
						if (fix) {
							++nunsatellites;
						}
						if (D) {Log.e("MobileRallyLite", "++ onGpsStatusChanged: GPS_EVENT_SATELLITE_STATUS: "+prn+","+fix+","+snr+","+azmth+","+elevn+" ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ onGpsStatusChanged: GPS_EVENT_SATELLITE_STATUS: "+prn+","+fix+","+snr+","+azmth+","+elevn+" ++");}			    		
						
					}
			} // End switch
			
		} // End onGpsStatusChanged
		
	}
	
	// -- Clock Runnable
	
 	public class ClockRunnable implements Runnable {
		
		@Override
		public void run() {
			// Stops when the thread is interrupted or isClockRunning goes false; the flag is
			// checked only between ticks, so shutdown can lag by up to one PAUSE.
			while (!Thread.currentThread().isInterrupted() && isClockRunning) {
	            try {
					
	            	runClock();
									
	            	Thread.sleep(PAUSE);
	            	        		
	            } catch (InterruptedException e) {
	            	// Restores the interrupt flag cleared by sleep so the loop condition sees it
	            	// and exits.
	            	Thread.currentThread().interrupt();
	            } catch (Exception e) {
	            	// Do nothing
	            }

			}
		}
	}
	
	public class DownloadAdsRunnable implements Runnable {
		
		@Override
		public void run() {
			if (D) {Log.e("MobileRallyLite", "++ DownloadAdsRunnable ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ DownloadAdsRunnable ++");}
			
			DownloadFromUrl(urlAds, fileAds);
			
		}
	}
	
	//
	// Procedure: DownloadFile
	//
	// Downloads a file from a URL into a local path, showing the progress.
	//
	private class DownloadFile extends AsyncTask<String, Integer, Long> {

		private ProgressDialog mProgressDialog = new ProgressDialog(RallyLite.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(getResources().getString(R.string.strDownloadingFile)); 
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(String... aurl) {
			int count;
			long total = 0;

			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// This will be useful so that you can show a typical 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(aurl[1]);

				byte data[] = new byte[1024];

				// Copies in 1024-byte chunks; read returns -1 only at end of stream, and count may
				// be less than the buffer size, so only count bytes are written.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
                    publishProgress((int)(total*100/lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				if (D) {Log.e("MobileRallyLite", "++ DownloadFile: Error: "+e+" ++"); if (isDEBUG_FILE_LOG_OPENED) DLogFile.write(curTimeFormat,curRaceTime,"++ DownloadFile: Error: "+e+" ++");}
				// Dismissing here runs on the background thread; onPostExecute dismisses again on
				// every path.
				mProgressDialog.dismiss();
			}
			return total;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Long result) {
			
			// A zero byte count is the only failure signal: an exception before any byte arrives
			// leaves total at 0, but a failure after some bytes still reports success.
			if (result == 0)
				Toast.makeText(RallyLite.this, R.string.strErrorDownload, Toast.LENGTH_SHORT).show();
			else		
				Toast.makeText(RallyLite.this, R.string.strDownloadingCompleted, Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
		}
		
	}

}
