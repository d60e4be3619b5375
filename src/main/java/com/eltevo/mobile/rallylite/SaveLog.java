/*
 * Writes a race log as CSV or GPX, one record per write call. open takes the type, puts the
 * matching extension on the path and writes the header; write appends a CSV row or GPX data; close
 * writes the GPX closing tags and closes both streams. Calls must run in the order open, write,
 * close. The log type, the open flag and the current track name are kept in fields between calls,
 * and GPX tracks are built from them.
 */
package com.eltevo.mobile.rallylite;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveLog {

	/**
	 * Only these two type values produce a header; with any other type nothing is written and open
	 * returns false.
	 */
	private static final int LOG_CSV=1; 	
	private static final int LOG_GPX=2; 
    
	private DataOutputStream filedata;
	private FileOutputStream filelog;
	
	private int LOG_TYPE=0;
	/**
	 * Becomes true once open's header step ends without an IOException, and false again when close
	 * closes the data stream.
	 */
	private Boolean logstart = false;
    /**
     * newtrack stays true until the first trk element is opened; oldTrack holds the track name of
     * the previous GPX record.
     */
    private Boolean newtrack = true;
	private String oldTrack = "";
	
	public Boolean open(String strfile, int ltype, String ver){
        LOG_TYPE = ltype;
        String strfilelog = "";
		Boolean isopen = false;
        
		switch(LOG_TYPE)
		{        
			case LOG_CSV:
	            // The log file sits beside strfile, with only its extension changed.
	            strfilelog = Common.replaceExtension(strfile,".csv");
				break;
			case LOG_GPX:
	            strfilelog = Common.replaceExtension(strfile,".gpx");
				break;
		}

		try {
			// If opening fails, nothing is written and open returns false.
			filelog = new FileOutputStream(strfilelog);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		filedata = new DataOutputStream(filelog);
        
        try
        {
        	switch(LOG_TYPE)
    		{        
        		case LOG_CSV:
                    filedata.writeBytes("#Created by Mobile Rally Lite - "+ver+"\n");
                    filedata.writeBytes("Time;RaceTime;Type;Track;Ki;Kf;DistanceMeasured;DistanceCalculated;W;Speed;SpeedMeasured;SpeedCalculated;Delay;Latitude;Longitude;Elevation;Sattelites;GPSStatus;Precision;Bearing\n");
        			isopen = true;
                    break;
        		case LOG_GPX:
	                filedata.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	                filedata.writeBytes("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xalan=\"http://xml.apache.org/xalan-j\" xmlns:rtx=\"urn:rallylite:rtx\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" creator=\"Mobile Rally Lite - "+ver+"\" version=\"1.1\">\n");
        			isopen = true;
                   	break;
        	}
                
            logstart = true;
            
        } catch (IOException e) {
			e.printStackTrace();
        }
        return isopen;
	}	
	
	/**
	 * Latitude and longitude have commas turned into dots, so 41,5 is written as 41.5 in both
	 * formats.
	 */
	public void write(String strTime, String strRacetime, String strType, String strTrack, String strKi, String strKf, String strDistanceMeasured, String strDistanceCalculated, String w, String strSpeed, String strSpeedMeasured, String strSpeedCalculated, String strDelay,String strLatitude, String strLongitude, String strele, String strSatellites, String strGPSStatus, String strPrecision, String strBearing) {
		String latText = "";
		String lonText = ""; 
		
		latText = strLatitude.replace(",", ".");
		lonText = strLongitude.replace(",", "."); 
		
		try {
	    		switch(LOG_TYPE)
	    		{
		    		case LOG_CSV:
		    			// Fields go in the same order as the CSV header, separated by semicolons.
		    			writeUtf8(strTime+";"+strRacetime+";"+strType+";"+strTrack+";"+strKi+";"+strKf+";"+strDistanceMeasured+";"+strDistanceCalculated+";"+w+";"+strSpeed+";"+strSpeedMeasured+";"+strSpeedCalculated+";"+strDelay+";"+latText+";"+lonText+";"+strele+";"+strSatellites+";"+strGPSStatus+";"+strPrecision+";"+strBearing+"\n");
		                break;
		    		case LOG_GPX:
		    			// A record with the same track as the last one becomes a trkpt. A record
		    			// with a new track name closes the open trk if there is one and starts a
		    			// new trk and trkseg, and its point is not written. For the tracks A, A,
		    			// B, the first A opens trk A, the second A writes a point, and B closes A
		    			// and opens B.
		    			if(oldTrack.equals(strTrack))
		    			{
	                    	// Add trackpoint
	                    	writeUtf8("\t\t\t<trkpt lat=\""+latText+"\" lon=\""+lonText+"\">\n");
	                    	writeUtf8("\t\t\t\t<ele>"+strele+"</ele>\n");
	                    	writeUtf8("\t\t\t\t<time>"+strTime+"</time>\n");
	                    	filedata.writeBytes("\t\t\t\t<extensions>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:racetime>"+strRacetime+"</rtx:racetime>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:track>"+strTrack+"</rtx:track>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:type>"+strType+"</rtx:type>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:distancemeasured>"+strDistanceMeasured+"</rtx:distancemeasured>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:distancecalculated>"+strDistanceCalculated+"</rtx:distancecalculated>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:w>"+w+"</rtx:w>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:speedtrack>"+strSpeed+"</rtx:speedtrack>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:speedmeasured>"+strSpeedMeasured+"</rtx:speedmeasured>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:speedcalculated>"+strSpeedCalculated+"</rtx:speedcalculated>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:delay>"+strDelay+"</rtx:delay>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:sat>"+strSatellites+"</rtx:sat>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:gpsstatus>"+strGPSStatus+"</rtx:gpsstatus>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:gpsprecision>"+strPrecision+"</rtx:gpsprecision>\n");
	                    	writeUtf8("\t\t\t\t\t<rtx:gpsbearing>"+strBearing+"</rtx:gpsbearing>\n");
                            filedata.writeBytes("\t\t\t\t</extensions>\n");
	                    	filedata.writeBytes("\t\t\t</trkpt>\n");
	                    }
	                    else
	                    {
	                    	if(!newtrack){
	                            filedata.writeBytes("\t\t</trkseg>\n");
	                            filedata.writeBytes("\t</trk>\n");
	                    	}
                            filedata.writeBytes("\t<trk>\n");
                            writeUtf8("\t\t<name>"+strTrack+"</name>\n");
                            filedata.writeBytes("\t\t<trkseg>\n");
                            newtrack=false;
	                    }
	                    oldTrack = strTrack;
	                    filedata.writeBytes("");
	                    break;
	    		}
	            	
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * ltype must match the type given to open, or a GPX file is left without its closing tags. The
	 * track's closing tags are written only when a track was opened.
	 */
	public void close(int ltype)
	{
		LOG_TYPE = ltype;
		
        if(LOG_TYPE==LOG_GPX)
        {
			// Close trkseg
            try {
            	if(!newtrack){
				filedata.writeBytes("\t\t</trkseg>\n");
				// Close trk
				filedata.writeBytes("\t</trk>\n");
            	}
                // Close GPX File
				filedata.writeBytes("</gpx>\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        // logstart is cleared only when closing the data stream succeeds.
        try {
        	filedata.close();
        	logstart=false;
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        try {
			filelog.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Writes text as UTF-8; writeBytes would keep only the low byte of each char.
	 */
	private void writeUtf8(String text) throws IOException {
		filedata.write(text.getBytes("UTF-8"));
	}

	/**
	 * Reports logstart, not whether the underlying file stream is still open.
	 */
	public Boolean isLogFileOpened()
	{
		return logstart;
	}
}
