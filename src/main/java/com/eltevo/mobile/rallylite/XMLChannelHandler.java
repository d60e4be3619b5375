/*
 * Parses a channel file with SAX, turning each channel element's name, directory and lastupdate
 * attributes into a ChannelRecords in a static list shared by every instance; records pile up
 * across parses until clear is called.
 */
package com.eltevo.mobile.rallylite;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects every channel element of the channel file:
 * &lt;channel name="..." directory="..." lastupdate="..."&gt;.
 */
public class XMLChannelHandler extends DefaultHandler {

	private static List<ChannelRecords> channelList = new ArrayList<ChannelRecords>();

	public static void clear() {
		// Replaces the list rather than emptying it, so a list fetched earlier keeps its records.
		channelList = new ArrayList<ChannelRecords>();
	}

	public static List<ChannelRecords> getChannelList() {
		return channelList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("channel")) {
			channelList.add(new ChannelRecords(attributes.getValue("name"),
					attributes.getValue("directory"), attributes.getValue("lastupdate")));
		}
	}
}
