/*
 * A home category entry parsed from JSON; callers use isUrl to choose between the web url and the
 * in-app WelcomeUri.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页分类: {"title","icon","url","uri":{WelcomeUri}}; icon is an http image or a drawable name.
 */
public class Tags implements Serializable {
	private String title, icon, url;
	private WelcomeUri uri;

	public Tags parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		title = json.optString("title");
		icon = json.optString("icon");
		url = json.optString("url");
		uri = WelcomeUri.from(json);
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public WelcomeUri getUri() {
		return uri;
	}

	/**
	 * True exactly when parsing found no "uri" object, so url is the link to follow.
	 */
	public boolean isUrl() {
		return uri == null;
	}
}
