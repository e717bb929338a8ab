package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 暂停预约: {"title"}, the text shown on the disabled booking buttons. Present only while bookings are closed.
 */
public class CloseBespeak implements Serializable {
	private String title;

	/**
	 * A null object gives null, which callers read as bookings being open.
	 */
	public CloseBespeak parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		title = json.optString("title");
		return this;
	}

	public String getTitle() {
		return title;
	}
}
