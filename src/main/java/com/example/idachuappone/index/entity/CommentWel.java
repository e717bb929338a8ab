/*
 * Reads the reward text from a JSON object. The method returns null for null input; otherwise
 * optString keeps text non-null even when the key is missing.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 评价奖励: {"text":"标题|内容"}.
 */
public class CommentWel implements Serializable {
	private String text;

	public CommentWel parseJson(JSONObject json) {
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
