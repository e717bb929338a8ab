/*
 * Reads a party sub-item's five strings. price is kept as text, so numeric prices become their
 * string form. The method returns this, or null for null input.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 派对的子项目: {"id","name","slogan","price","head"}; its detail is HotServiceItemDetail.
 */
public class HotServiceItem implements Serializable {
	private String id, name, slogan, price, head;

	public HotServiceItem parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		id = json.optString("id");
		name = json.optString("name");
		slogan = json.optString("slogan");
		price = json.optString("price");
		head = json.optString("head");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getPrice() {
		return price;
	}

	public String getHead() {
		return head;
	}
}
