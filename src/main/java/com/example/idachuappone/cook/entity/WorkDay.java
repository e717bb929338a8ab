package com.example.idachuappone.cook.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bookable day: the date ("yyyy-MM-dd") and its free hours ("11", "17", ...).
 */
public class WorkDay implements Serializable {
	private String date;
	/**
	 * null until parseJson is called.
	 */
	private String[] hh;

	public WorkDay(String date) {
		this.date = date;
	}

	/**
	 * @param hours the day's hour array with its brackets already stripped, e.g. "11","12","17"
	 */
	public void parseJson(String hours) {
		List<String> list = new ArrayList<String>();
		// Quotes and spaces are removed and empty pieces dropped: "11","17" gives {"11","17"}, and
		// "" gives an empty array.
		for (String h : hours.split(",")) {
			h = h.replace("\"", "").trim();
			if (h.length() > 0) {
				list.add(h);
			}
		}
		hh = list.toArray(new String[list.size()]);
	}

	public String getDate() {
		return date;
	}

	public String[] getHh() {
		return hh;
	}
}
