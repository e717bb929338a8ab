/*
 * Turns data.results into CookResult objects. Each call to parseJson replaces results, leaving an
 * empty list when the key is missing, so getResults is null only before the first parse.
 */
package com.example.idachuappone.cook.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of cooks (search and favourite lists): data.results [cook, ...].
 */
public class Cook {
	private List<CookResult> results;

	public void parseJson(JSONObject data) {
		results = new ArrayList<CookResult>();
		JSONArray array = data.optJSONArray("results");
		for (int i = 0; array != null && i < array.length(); i++) {
			results.add(new CookResult().parseJson(array.optJSONObject(i)));
		}
	}

	public List<CookResult> getResults() {
		return results;
	}
}
