/*
 * Holds one coupon the user owns. parseJson reads id, status and the validity date, then wraps the
 * nested "coupon" object in a Coupon.
 */
package com.example.idachuappone.person.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A coupon the user holds (keys id, status 1 valid / 2 locked / 3 used / 4 expired, to = valid
 * until, coupon {name, discount, description}).
 */
public class QuanResults implements Serializable {
	private String id, status, to;
	private Coupon coupon;

	public QuanResults parseJson(JSONObject json) {
		id = json.optString("id");
		// status becomes "0" when the key is missing.
		status = json.optString("status", "0");
		to = json.optString("to");
		JSONObject o = json.optJSONObject("coupon");
		// A missing coupon object is replaced by an empty one. After parseJson, coupon is
		// therefore not null and getDiscount gives "0".
		coupon = new Coupon(o == null ? new JSONObject() : o);
		return this;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getTo() {
		return to;
	}

	/** The amount this coupon takes off. */
	public String getDiscount() {
		return coupon.getDiscount();
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public static class Coupon implements Serializable {
		private String name, discount, description;

		Coupon(JSONObject json) {
			name = json.optString("name");
			// The discount becomes "0" when missing or null; otherwise it is the value as text.
			discount = json.isNull("discount") ? "0" : json.optString("discount");
			description = json.optString("description");
		}

		public String getName() {
			return name;
		}

		public String getDiscount() {
			return discount;
		}

		public String getDescription() {
			return description;
		}
	}
}
