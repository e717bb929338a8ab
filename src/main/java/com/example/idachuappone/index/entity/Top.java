/*
 * A carousel entry parsed from JSON, reused unchanged by PersonExpands; isUrl decides between the
 * web url and the in-app WelcomeUri.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页轮播图: {"img","title","url","uri":{WelcomeUri}}; a uri opens the app screen, else the url.
 */
public class Top implements Serializable {
	private String img, title, url;
	private WelcomeUri uri;

	/**
	 * Returns null for null input; otherwise it refills the fields and returns this.
	 */
	public Top parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		img = json.optString("img");
		title = json.optString("title");
		url = json.optString("url");
		uri = WelcomeUri.from(json);
		return this;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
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
