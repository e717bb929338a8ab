/*
 * Holds the full-size and thumbnail URLs of one image. The method returns null for null input;
 * otherwise optString keeps both fields non-null.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片: {"img","img_small"}.
 */
public class FamilyFeastImgs implements Serializable {
	private String img, img_small;

	public FamilyFeastImgs parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		img = json.optString("img");
		img_small = json.optString("img_small");
		return this;
	}

	public String getImg() {
		return img;
	}

	public String getImg_small() {
		return img_small;
	}
}
