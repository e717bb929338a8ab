/*
 * Parses a family-feast topic: five string fields plus three lists of recipes, images and flow
 * steps. The recipe and image entries go through FamilyFeastRecipes and FamilyFeastImgs, and flow
 * entries are taken as strings. The method returns this, or null for null input.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家宴专题: {"id","name","slogan","description","head","recipes":[{"name"}],
 * "imgs":[{"img","img_small"}],"flow":["..."]}. The lists are empty when absent.
 */
public class FamilyFeast implements Serializable {
	private String id, name, slogan, description, head;
	/**
	 * The lists start empty, so the getters never return null, even before parsing.
	 */
	private ArrayList<FamilyFeastRecipes> recipes = new ArrayList<FamilyFeastRecipes>();
	private ArrayList<FamilyFeastImgs> imgs = new ArrayList<FamilyFeastImgs>();
	private ArrayList<String> flow = new ArrayList<String>();

	/**
	 * parseJson appends to the lists instead of clearing them, so each instance should be parsed
	 * only once.
	 */
	public FamilyFeast parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		id = json.optString("id");
		name = json.optString("name");
		slogan = json.optString("slogan");
		description = json.optString("description");
		head = json.optString("head");
		JSONArray array = json.optJSONArray("recipes");
		// The null check is in the loop condition, so a missing array skips the loop and leaves
		// the list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			// Entries that are not objects become null through optJSONObject and are dropped.
			FamilyFeastRecipes recipe = new FamilyFeastRecipes().parseJson(array.optJSONObject(i));
			if (recipe != null) {
				recipes.add(recipe);
			}
		}
		array = json.optJSONArray("imgs");
		for (int i = 0; array != null && i < array.length(); i++) {
			FamilyFeastImgs img = new FamilyFeastImgs().parseJson(array.optJSONObject(i));
			if (img != null) {
				imgs.add(img);
			}
		}
		array = json.optJSONArray("flow");
		for (int i = 0; array != null && i < array.length(); i++) {
			// optString turns each entry into text, whatever its JSON type.
			flow.add(array.optString(i));
		}
		return this;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getDescription() {
		return description;
	}

	public String getHead() {
		return head;
	}

	public List<FamilyFeastRecipes> getRecipes() {
		return recipes;
	}

	public List<FamilyFeastImgs> getImgs() {
		return imgs;
	}

	public List<String> getFlow() {
		return flow;
	}
}
