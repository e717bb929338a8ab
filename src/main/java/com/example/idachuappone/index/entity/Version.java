/*
 * Parses the update info: the newest and minimum versionName, the apk link and the release-note
 * lines.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本信息: {"version":"2.1","min_version":"1.5","android":"<apk url>","content":["..."]}.
 * version is the newest versionName, min_version the lowest one still allowed.
 */
public class Version implements Serializable {
	private String version, min_version, android;
	/**
	 * Starts as an empty list, so getContent never returns null.
	 */
	private List<String> content = new ArrayList<String>();

	/**
	 * Unlike the sibling entities, this returns this even for null JSON, which leaves the fields
	 * null. Lines are appended, so parsing twice into one instance repeats them.
	 */
	public Version parseJson(JSONObject json) {
		if (json != null) {
			version = json.optString("version");
			min_version = json.optString("min_version");
			android = json.optString("android");
			JSONArray array = json.optJSONArray("content");
			// A missing or non-array "content" leaves the list empty.
			for (int i = 0; array != null && i < array.length(); i++) {
				content.add(array.optString(i));
			}
		}
		return this;
	}

	public String getVersion() {
		return version;
	}

	public String getMin_version() {
		return min_version;
	}

	public String getAndroid() {
		return android;
	}

	public List<String> getContent() {
		return content;
	}
}
