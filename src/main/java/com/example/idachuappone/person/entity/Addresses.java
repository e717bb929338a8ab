/*
 * Holds one service address, filled either by the full constructor or from a JSON object by
 * parseJson.
 */
package com.example.idachuappone.person.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A service address of the user (keys id, name, phone, area, community, door_number, lng, lat).
 */
public class Addresses implements Serializable {
	/**
	 * uid is set only by the constructor. parseJson never reads it, and it has no getter.
	 */
	private String id, uid, name, phone, area, community, door_number, lng, lat;

	public Addresses() {
	}

	public Addresses(String id, String uid, String name, String phone, String area,
			String community, String door_number, String lng, String lat) {
		this.id = id;
		this.uid = uid;
		this.name = name;
		this.phone = phone;
		this.area = area;
		this.community = community;
		this.door_number = door_number;
		this.lng = lng;
		this.lat = lat;
	}

	/**
	 * optString gives "" for a missing key, so the fields set here are not null. It returns this,
	 * so a caller can write new Addresses().parseJson(o).
	 */
	public Addresses parseJson(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		phone = json.optString("phone");
		area = json.optString("area");
		community = json.optString("community");
		door_number = json.optString("door_number");
		lng = json.optString("lng");
		lat = json.optString("lat");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getArea() {
		return area;
	}

	public String getCommunity() {
		return community;
	}

	public String getDoor_number() {
		return door_number;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}
}
