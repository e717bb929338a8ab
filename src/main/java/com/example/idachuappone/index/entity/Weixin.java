package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微信支付优惠: {"text","price"}; price (yuan) is taken off the amount to pay.
 */
public class Weixin implements Serializable {
	private String text;
	private double price;

	public Weixin parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		text = json.optString("text");
		// A missing or non-numeric price reads as 0, so nothing is taken off.
		price = json.optDouble("price", 0);
		return this;
	}

	public String getText() {
		return text;
	}

	public double getPrice() {
		return price;
	}
}
