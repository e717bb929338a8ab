/*
 * Reads a package's five fields as strings. The method returns this, or null for null input.
 * recipe_num is the only field that can stay null after a parse.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 套餐: {"id","name","price","description","recipe_num"}; price and recipe_num are whole numbers,
 * recipe_num stays null when absent.
 */
public class Packages implements Serializable {
	private String id, name, price, description, recipe_num;

	public Packages parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		id = json.optString("id");
		name = json.optString("name");
		price = json.optString("price");
		description = json.optString("description");
		// isNull is true both for a missing key and for JSON null, so either gives null. Any other
		// value, a number included, becomes its string form; for example, 6 becomes "6".
		recipe_num = json.isNull("recipe_num") ? null : json.optString("recipe_num");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public String getRecipe_num() {
		return recipe_num;
	}
}
