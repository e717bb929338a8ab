package com.example.idachuappone.person.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data of GET /api/user/info: degree (0 = no member card, 1..5 = card level), has_degree_1
 * (1 once the experience card was had) and addresses [address, ...], the default one first.
 */
public class UserInfo {
	private int degree, has_degree_1;
	private List<Addresses> addresses;

	/**
	 * Missing degree and has_degree_1 read 0, meaning no card. addresses stays null when the key
	 * is missing; an empty array gives an empty list.
	 */
	public UserInfo parseJson(JSONObject data) {
		degree = data.optInt("degree");
		has_degree_1 = data.optInt("has_degree_1");
		JSONArray array = data.optJSONArray("addresses");
		if (array != null) {
			addresses = new ArrayList<Addresses>();
			for (int i = 0; i < array.length(); i++) {
				addresses.add(new Addresses().parseJson(array.optJSONObject(i)));
			}
		}
		return this;
	}

	public int getDegree() {
		return degree;
	}

	public int getHas_degree_1() {
		return has_degree_1;
	}

	public List<Addresses> getAddresses() {
		return addresses;
	}
}
