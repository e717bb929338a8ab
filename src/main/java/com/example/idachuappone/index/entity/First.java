/*
 * Reads the four strings of the booking entry. price is kept as text, so a numeric JSON price
 * becomes its string form. The method returns this, or null for null input.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页"立即预约"入口: {"title","description","price","icon"}; icon is a drawable name.
 */
public class First implements Serializable {
	private String title, description, price, icon;

	public First parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		title = json.optString("title");
		description = json.optString("description");
		price = json.optString("price");
		icon = json.optString("icon");
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getIcon() {
		return icon;
	}
}
