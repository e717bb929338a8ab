/*
 * Holds one member card level, filled by parseJson, which returns the same instance. A missing key
 * becomes an empty string.
 */
package com.example.idachuappone.person.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A member card level of GET /api/user/member/list (keys degree "1".."5", name, banner, img3).
 */
public class MemberTypee implements Serializable {
	private String degree, name, banner, img3;

	public MemberTypee parseJson(JSONObject json) {
		degree = json.optString("degree");
		name = json.optString("name");
		banner = json.optString("banner");
		img3 = json.optString("img3");
		return this;
	}

	public String getDegree() {
		return degree;
	}

	public String getName() {
		return name;
	}

	public String getBanner() {
		return banner;
	}

	public String getImg3() {
		return img3;
	}
}
