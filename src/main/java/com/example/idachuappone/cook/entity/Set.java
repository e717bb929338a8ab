package com.example.idachuappone.cook.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The filter sets of GET /api/welcome/sets: "city" [{id, name, tel}], "tag" [{id, name, icon}]
 * and "area" [{id, name}]. A missing list stays null.
 */
public class Set {
	private List<City> city;
	private List<Tags> tag;
	private List<Area> area;

	/**
	 * A key absent from this answer leaves that list as it was, null on a new Set.
	 */
	public void parseJson(JSONObject data) {
		JSONArray array = data.optJSONArray("city");
		if (array != null) {
			city = new ArrayList<City>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// A city id is an int, 0 when missing. Tag and area ids stay strings.
				city.add(new City(o.optInt("id"), o.optString("name"), o.optString("tel")));
			}
		}
		array = data.optJSONArray("tag");
		if (array != null) {
			tag = new ArrayList<Tags>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				tag.add(new Tags(o.optString("id"), o.optString("name"), o.optString("icon")));
			}
		}
		array = data.optJSONArray("area");
		if (array != null) {
			area = new ArrayList<Area>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				area.add(new Area(o.optString("id"), o.optString("name")));
			}
		}
	}

	public List<City> getCity() {
		return city;
	}

	public List<Tags> getTag() {
		return tag;
	}

	public List<Area> getArea() {
		return area;
	}

	/** A served city; its id goes out in every request's city_id cookie. */
	public static class City {
		private int id;
		private String name, tel;

		public City(int id, String name, String tel) {
			this.id = id;
			this.name = name;
			this.tel = tel;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTel() {
			return tel;
		}
	}
}
