/*
 * Holds one dish's id, name and small image; parseJson fills them with optString, so a missing key
 * reads as an empty string, and returns this for chaining.
 */
package com.example.idachuappone.cook.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A dish of a cook (keys id, name, img_small).
 */
public class Recipe implements Serializable {
	private String id, name, img_small;

	public Recipe parseJson(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		img_small = json.optString("img_small");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg_small() {
		return img_small;
	}
}
