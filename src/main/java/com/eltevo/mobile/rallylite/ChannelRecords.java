/*
 * Holds one channel entry, all set by the constructor: its display name, its subdirectory under
 * the channel folder, and its last-update text.
 */
package com.eltevo.mobile.rallylite;

public class ChannelRecords {	

	public String name;
	public String mdirectory;
	public String lastupdate;
	
	public ChannelRecords(String name, String mdirectory, String lastupdate) {
		this.name = name;
		this.mdirectory = mdirectory;
		this.lastupdate = lastupdate;
	}

	public String getName() {
		return name;
	}

	public String getMobileDirectory() {
		return mdirectory;
	}
	
	public String getLastUpdate() {
		return lastupdate;
	}
}
