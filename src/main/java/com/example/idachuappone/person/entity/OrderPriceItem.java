package com.example.idachuappone.person.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A price line of an order (keys item_id, "4" = extra dish; item_name; price; act, above 0 a
 * surcharge, otherwise a discount).
 */
public class OrderPriceItem implements Serializable {
	private String item_id, item_name, price;
	private int act;

	public OrderPriceItem parseJson(JSONObject json) {
		item_id = json.optString("item_id");
		item_name = json.optString("item_name");
		// A missing or null price reads "0". A missing act reads 0, which the class doc counts as
		// a discount.
		price = json.isNull("price") ? "0" : json.optString("price");
		act = json.optInt("act");
		return this;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getPrice() {
		return price;
	}

	public int getAct() {
		return act;
	}
}
