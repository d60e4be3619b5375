/*
 * Parses a channel file with SAX and keeps only the race elements nested in the channel named by
 * setChannel, each as a RaceRecords in a static list shared by all instances. Call setChannel, and
 * clear to drop earlier results, before parsing.
 */
package com.eltevo.mobile.rallylite;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the race elements inside the channel element whose name was given to setChannel:
 * &lt;race name="..." description="..." category="..." date="..." url="..."/&gt;.
 */
public class XMLRaceHandler extends DefaultHandler {

	private static List<RaceRecords> raceList = new ArrayList<RaceRecords>();
	private static String channel;
	private boolean inChannel = false;

	public static void clear() {
		raceList = new ArrayList<RaceRecords>();
	}

	public static void setChannel(String name) {
		channel = name;
	}

	public static List<RaceRecords> getRaceList() {
		return raceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("channel")) {
			// Each channel start sets the flag again; with no channel set, equals(null) is false,
			// so no race is collected.
			inChannel = attributes.getValue("name").equals(channel);
		} else if (qName.equals("race") && inChannel) {
			raceList.add(new RaceRecords(attributes.getValue("name"), attributes.getValue("description"),
					attributes.getValue("category"), attributes.getValue("date"), attributes.getValue("url")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("channel")) {
			// Resetting here stops race elements that come after the channel closes from being
			// collected.
			inChannel = false;
		}
	}
}
