/*
 * Reads an event's title and image URL. The method returns this, or null for null input; optString
 * keeps both fields non-null after a parse.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页活动: {"title","img"}.
 */
public class Events implements Serializable {
	private String title, img;

	public Events parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		title = json.optString("title");
		img = json.optString("img");
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}
