package com.eltevo.mobile.rallylite;

/**
 * Plain holder for one race of a channel: name, description, category, date and the url of its
 * race file.
 */
public class RaceRecords {

	public String name;
	public String description;
	public String category;
	public String date;
	public String url;

	public RaceRecords(String name, String description, String category, String date, String url) {
		this.name = name;
		this.description = description;
		this.category = category;
		this.date = date;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}
}
