package com.example.idachuappone.person.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A step of an order's timeline (GET /api/bespeak/timeline/{id}): name, what happened, and
 * dateline, when ("yyyy-MM-dd HH:mm:ss").
 */
public class OrderState implements Serializable {
	private String name, dateline;

	/**
	 * Missing keys become empty strings. dateline is kept as text and not parsed.
	 */
	public OrderState parseJson(JSONObject json) {
		name = json.optString("name");
		dateline = json.optString("dateline");
		return this;
	}

	public String getName() {
		return name;
	}

	public String getDateline() {
		return dateline;
	}
}
