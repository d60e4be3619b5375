/*
 * Writes a plain-text debug log. open creates the file and writes a header, write appends one line
 * per call, and close writes a footer and closes the streams. open must succeed before write or
 * close is called, since both use the stream it creates.
 */
package com.eltevo.mobile.rallylite;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DebugLog {
    private boolean isFileOpened = false;
    private FileOutputStream DEBUGFILE;
    private DataOutputStream DEBUGDATA;
    
    /**
     * Returns false, writing nothing, if the file cannot be created.
     */
    public boolean open(String strDir, String strFile) {
        try {
        	// FileOutputStream without append truncates an existing file, so each open starts a
        	// new log.
        	DEBUGFILE = new FileOutputStream( strDir + strFile );
        	isFileOpened = true;
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	return false;
        }

        DEBUGDATA = new DataOutputStream(DEBUGFILE);

        try {
        	DEBUGDATA.writeBytes("OPENED\n=======================\n");
        } catch (IOException e) {
        	e.printStackTrace();
        }

        return isFileOpened;
    }

    public void write(String strcurTimeFormat, String strcurRaceTime, String Text) {
        try {
        	// writeBytes keeps only the low byte of each char. A line reads as time - race time -
        	// text.
        	DEBUGDATA.writeBytes(strcurTimeFormat + " - " + strcurRaceTime + " - " + Text + "\n");
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    public boolean close() {
        try {
        	DEBUGDATA.writeBytes("=======================\nCLOSED\n");
        } catch (IOException e) {
        	e.printStackTrace();
        }

        try {
        	DEBUGDATA.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }

        // Only a failure while closing the file stream makes this return false.
        boolean hasClose=true;
        try {
        	DEBUGFILE.close();
            isFileOpened = false;
        } catch (IOException e) {
        	hasClose=false;
        	e.printStackTrace();
        }
        
        return hasClose;
    }
}
