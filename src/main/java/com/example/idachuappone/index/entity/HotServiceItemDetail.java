/*
 * Parses a detailed service item from JSON into text fields, a flow list of strings, and lists of
 * FamilyFeastImgs and FamilyFeastRecipes built by those types' own parseJson. The flow list is
 * read leniently with opt calls. The imgs and recipes lists use strict get calls inside a try
 * block, so a malformed entry ends their parsing early instead of being skipped.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotServiceItemDetail implements Serializable {

	/**
	 * Every value is stored as optString returns it, so a JSON number becomes its string form.
	 */
	private String id, name, slogan, price, bespeak_info, people_num,
			bespeak_num, head;
	private String first_img;

	private List<String> flow;

	private List<FamilyFeastImgs> imgs;

	private List<FamilyFeastRecipes> recipes;

	/**
	 * Keys absent from the JSON leave their fields as they were, and a null json changes nothing.
	 */
	public void parseJson(JSONObject json) {

		if (json != null) {
			if (json.has("id")) {
				id = json.optString("id");
			}
			if (json.has("name")) {
				name = json.optString("name");
			}
			if (json.has("slogan")) {
				slogan = json.optString("slogan");
			}
			if (json.has("price")) {
				price = json.optString("price");
			}
			if (json.has("bespeak_info")) {
				bespeak_info = json.optString("bespeak_info");
			}
			if (json.has("people_num")) {
				people_num = json.optString("people_num");
			}
			if (json.has("bespeak_num")) {
				bespeak_num = json.optString("bespeak_num");
			}
			if (json.has("head")) {
				head = json.optString("head");
			}
			if (json.has("first_img")) {
				first_img = json.optString("first_img");
			}
			if (json.has("flow")) {
				JSONArray jsonArray = json.optJSONArray("flow");
				List<String> list = new ArrayList<String>();
				// If "flow" is not an array, jsonArray is null and the list stays empty. Entries
				// that are not strings are converted to text by optString.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					list.add(jsonArray.optString(i));
				}
				flow = list;
			}
			if (json.has("imgs")) {
				// The list is set before parsing starts, so once the key is present the list is
				// never null, even if parsing fails.
				imgs = new ArrayList<FamilyFeastImgs>();
				JSONArray jsonArray = null;
				try {
					// If imgs is not an array, or an element is not an object, JSONException ends
					// the loop: entries parsed before it stay and the rest are dropped. For
					// example, with three entries where the second is a string, the list keeps
					// only the first.
					jsonArray = json.getJSONArray("imgs");
					for (int i = 0; i < jsonArray.length(); i++) {
						FamilyFeastImgs familyFeastImgs = new FamilyFeastImgs();
						imgs.add(familyFeastImgs.parseJson(jsonArray
								.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Recipes get the same strict handling as imgs: the first malformed entry stops
			// parsing and leaves a partial list.
			if (json.has("recipes")) {
				recipes = new ArrayList<FamilyFeastRecipes>();
				JSONArray jsonArray = null;
				try {
					jsonArray = json.getJSONArray("recipes");
					for (int i = 0; i < jsonArray.length(); i++) {
						FamilyFeastRecipes familyFeastRecipes = new FamilyFeastRecipes();
						recipes.add(familyFeastRecipes.parseJson(jsonArray.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBespeak_info() {
		return bespeak_info;
	}

	public void setBespeak_info(String bespeak_info) {
		this.bespeak_info = bespeak_info;
	}

	public String getPeople_num() {
		return people_num;
	}

	public void setPeople_num(String people_num) {
		this.people_num = people_num;
	}

	public String getBespeak_num() {
		return bespeak_num;
	}

	public void setBespeak_num(String bespeak_num) {
		this.bespeak_num = bespeak_num;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getFirst_img() {
		return first_img;
	}

	public void setFirst_img(String first_img) {
		this.first_img = first_img;
	}

	public List<String> getFlow() {
		return flow;
	}

	public void setFlow(List<String> flow) {
		this.flow = flow;
	}

	public List<FamilyFeastImgs> getImgs() {
		return imgs;
	}

	public void setImgs(List<FamilyFeastImgs> imgs) {
		this.imgs = imgs;
	}

	public List<FamilyFeastRecipes> getRecipes() {
		return recipes;
	}

	public void setRecipes(List<FamilyFeastRecipes> recipes) {
		this.recipes = recipes;
	}

}
