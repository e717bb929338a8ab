package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应用内跳转: {"url":"idachu://kitchener/info?id=1"}, the same links WebViewActivity routes.
 */
public class WelcomeUri implements Serializable {
	private String url;

	/**
	 * A null json returns this with url still null.
	 */
	public WelcomeUri parseJson(JSONObject json) {
		if (json != null) {
			url = json.optString("url");
		}
		return this;
	}

	/** The "uri" object of an entry, or null when the entry has none (it then links by url). */
	static WelcomeUri from(JSONObject parent) {
		JSONObject json = parent.optJSONObject("uri");
		// A "uri" value that is not an object also counts as absent, so the entry falls back to
		// its url.
		return json == null ? null : new WelcomeUri().parseJson(json);
	}

	public String getUrl() {
		return url;
	}
}
