/*
 * Reads the share-reward text. The method returns null for null input; optString keeps text
 * non-null after a parse.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享奖励: {"text"}.
 */
public class Friend implements Serializable {
	private String text;

	public Friend parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		text = json.optString("text");
		return this;
	}

	public String getText() {
		return text;
	}
}
