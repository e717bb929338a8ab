/*
 * Holds a share payload (url, title, content, img) that is built directly or filled from JSON, and
 * is Serializable so it can travel in an intent.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享内容: {"url","title","content","img"}.
 */
public class ShareContent implements Serializable {
	private String url, title, content, img;

	public ShareContent() {
	}

	public ShareContent(String url, String title, String content, String img) {
		this.url = url;
		this.title = title;
		this.content = content;
		this.img = img;
	}

	/**
	 * Overwrites all four fields and returns this; null input returns null, and a missing key
	 * becomes an empty string through optString.
	 */
	public ShareContent parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		url = json.optString("url");
		title = json.optString("title");
		content = json.optString("content");
		img = json.optString("img");
		return this;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}
}
