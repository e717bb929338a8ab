/*
 * Reads a hot item's four strings and hands the whole object to WelcomeUri.from. isUrl is true
 * exactly when that call gave null. The method returns this, or null for null input.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页热门: {"title","description","img","url","uri":{WelcomeUri}}; a uri opens the app screen, else the url.
 */
public class Hot implements Serializable {
	private String title, description, img, url;
	private WelcomeUri uri;

	public Hot parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		title = json.optString("title");
		description = json.optString("description");
		img = json.optString("img");
		url = json.optString("url");
		// WelcomeUri.from receives the whole item object, not its uri member.
		uri = WelcomeUri.from(json);
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public WelcomeUri getUri() {
		return uri;
	}

	public boolean isUrl() {
		return uri == null;
	}
}
