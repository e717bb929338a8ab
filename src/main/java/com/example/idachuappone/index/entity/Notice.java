package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页通知: {"id","title","description","url","uri":{WelcomeUri}}; with a uri it opens the app
 * screen, otherwise the url in a web page.
 */
public class Notice implements Serializable {
	private String id, title, description, url;
	private WelcomeUri uri;

	public Notice parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		id = json.optString("id");
		title = json.optString("title");
		description = json.optString("description");
		url = json.optString("url");
		uri = WelcomeUri.from(json);
		return this;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public WelcomeUri getUri() {
		return uri;
	}

	/**
	 * This is true whenever uri is null, even if url is "" too.
	 */
	public boolean isUrl() {
		return uri == null;
	}
}
