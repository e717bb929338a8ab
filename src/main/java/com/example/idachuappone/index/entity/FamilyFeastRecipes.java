/*
 * Reads a dish name. The method returns null for null input; optString keeps name non-null after a
 * parse.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 菜品: {"name"}.
 */
public class FamilyFeastRecipes implements Serializable {
	private String name;

	public FamilyFeastRecipes parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		name = json.optString("name");
		return this;
	}

	public String getName() {
		return name;
	}
}
