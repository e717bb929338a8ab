/*
 * Reads one comment object into fields and builds a User and a list of FamilyFeastImgs from its
 * nested parts. parseJson returns this so that calls can be chained, or null for null input.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价: {"user":{"name","degree"},"star","dateline":"yyyy-MM-dd HH:mm:ss","content",
 * "imgs":[{"img","img_small"}]}. user is null for an anonymous comment, star "0" when absent.
 */
public class Comment implements Serializable {
	private User user;
	private String star, dateline, content;
	private List<FamilyFeastImgs> imgs;

	public Comment parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			// optInt makes the degree 0 when the user object has no degree.
			user = new User(u.optString("name"), u.optInt("degree"));
		}
		// The star count stays a string, and its default is the text "0".
		star = json.optString("star", "0");
		dateline = json.optString("dateline");
		content = json.optString("content");
		// imgs stays null when the key is absent and becomes an empty list when the array is
		// empty. Items that are not objects reach FamilyFeastImgs.parseJson as null, which returns
		// null, so they are skipped.
		JSONArray array = json.optJSONArray("imgs");
		if (array != null) {
			imgs = new ArrayList<FamilyFeastImgs>();
			for (int i = 0; i < array.length(); i++) {
				FamilyFeastImgs img = new FamilyFeastImgs().parseJson(array.optJSONObject(i));
				if (img != null) {
					imgs.add(img);
				}
			}
		}
		return this;
	}

	public User getUser() {
		return user;
	}

	public String getStar() {
		return star;
	}

	public String getDateline() {
		return dateline;
	}

	public String getContent() {
		return content;
	}

	public List<FamilyFeastImgs> getImgs() {
		return imgs;
	}

	/** 评价人: name and member degree 0-5 */
	public static class User implements Serializable {
		private String name;
		private int degree;

		public User(String name, int degree) {
			this.name = name;
			this.degree = degree;
		}

		public String getName() {
			return name;
		}

		public int getDegree() {
			return degree;
		}
	}
}
