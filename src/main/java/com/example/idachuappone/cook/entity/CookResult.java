/*
 * Reads one cook object into fields through parseJson, which returns this so that calls can be
 * chained, as Cook does. Counts, star and price become "0" when the value is JSON null. tags stays
 * null when the key is absent. recipe and packages become lists, empty when their key is absent,
 * unless an earlier element fails to parse. work_day becomes a date-sorted list of WorkDay entries
 * that have at least one hour, or null.
 */
package com.example.idachuappone.cook.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.utils.ComUtil;

/**
 * A cook, as the cook info, search, favourite and order answers send it. Keys: id, name, head,
 * head_small, is_favorite, service_for, bespeak_num, star, comment_num, city_id, lng, lat,
 * per_recipe_price, tags [{id, name, icon}], recipe [{id, name, img_small}], packages [...] and
 * work_day {"yyyy-MM-dd": ["11","17"], ...}.
 */
public class CookResult implements Serializable {
	private String id, name, head, head_small, service_for, bespeak_num, star, per_recipe_price,
			lng, lat;
	private int is_favorite, comment_num, city_id;
	private List<Tags> tags;
	private List<Recipe> recipe;
	private List<Packages> packages;
	private List<WorkDay> work_day;

	public CookResult parseJson(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		head = json.optString("head");
		head_small = json.optString("head_small");
		service_for = json.optString("service_for");
		// isNull is true for both a missing key and JSON null, so either reads as "0", which
		// CookTwoAdapter parses as a number.
		bespeak_num = json.isNull("bespeak_num") ? "0" : json.optString("bespeak_num");
		star = json.isNull("star") ? "0" : json.optString("star");
		per_recipe_price = json.isNull("per_recipe_price") ? "0" : json.optString("per_recipe_price");
		// Absent or non-numeric ints read as 0.
		is_favorite = json.optInt("is_favorite");
		comment_num = json.optInt("comment_num");
		city_id = json.optInt("city_id");
		lng = json.optString("lng");
		lat = json.optString("lat");
		// getJSONObject throws for an element that is not an object; the catch then skips the rest
		// of tags, recipe and packages, but work_day is still parsed.
		try {
			JSONArray array = json.optJSONArray("tags");
			// tags stays null when the key is missing, which CookTwoAdapter shows as 家常菜.
			if (array != null) {
				tags = new ArrayList<Tags>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					tags.add(new Tags(o.optString("id"), o.optString("name"), o.optString("icon")));
				}
			}
			recipe = new ArrayList<Recipe>();
			array = json.optJSONArray("recipe");
			for (int i = 0; array != null && i < array.length(); i++) {
				recipe.add(new Recipe().parseJson(array.getJSONObject(i)));
			}
			packages = new ArrayList<Packages>();
			array = json.optJSONArray("packages");
			for (int i = 0; array != null && i < array.length(); i++) {
				packages.add(new Packages().parseJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		work_day = parseWorkDay(json.optJSONObject("work_day"));
		return this;
	}

	/** The free days sorted by date; null when the cook has no day with a free hour. */
	private List<WorkDay> parseWorkDay(JSONObject days) {
		if (days == null) {
			return null;
		}
		List<WorkDay> list = new ArrayList<WorkDay>();
		Iterator<String> keys = days.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String hours = days.optString(key);
			// Each value is the hour array's text, e.g. ["11","17"]; anything shorter than two
			// characters cannot hold the brackets and is skipped.
			if (hours.length() < 2) {
				continue;
			}
			WorkDay day = new WorkDay(key);
			// The brackets are cut off and WorkDay splits the rest on commas, so ["11","17"] gives
			// hours 11 and 17, while [] gives no hours and the day is dropped.
			day.parseJson(hours.substring(1, hours.length() - 1));
			if (day.getHh().length > 0) {
				list.add(day);
			}
		}
		// The order of keys() is not fixed, so days are sorted by ComUtil.getDateLong1; comparing
		// by sign avoids truncating the long difference to int.
		Collections.sort(list, new Comparator<WorkDay>() {
			@Override
			public int compare(WorkDay a, WorkDay b) {
				long d = ComUtil.getDateLong1(a.getDate()) - ComUtil.getDateLong1(b.getDate());
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		// An empty result becomes null, so callers test for null rather than size.
		return list.size() == 0 ? null : list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

	public String getHead_small() {
		return head_small;
	}

	public String getService_for() {
		return service_for;
	}

	public String getBespeak_num() {
		return bespeak_num;
	}

	public String getStar() {
		return star;
	}

	public String getPer_recipe_price() {
		return per_recipe_price;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public int getComment_num() {
		return comment_num;
	}

	public int getCity_id() {
		return city_id;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public List<Tags> getTags() {
		return tags;
	}

	public List<Recipe> getRecipe() {
		return recipe;
	}

	public List<Packages> getPackages() {
		return packages;
	}

	public List<WorkDay> getWork_day() {
		return work_day;
	}
}
