/*
 * Turns a family-feast response string into a FamilyFeast, or throws an exception carrying the
 * server's error text.
 */
package com.example.idachuappone.index.action;

import android.content.Context;

import com.example.idachuappone.index.entity.FamilyFeast;
import com.example.idachuappone.utils.Constant;

import org.json.JSONObject;

/**
 * 解析家宴专题: {"code":10000,"data":{...}}; any other code throws with the server's "error" text.
 */
public class FamilyFeastDto {

	public FamilyFeast getFamilyFeast(Context context, String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		// A missing "code" reads as 0 through optInt, so it fails this check as well.
		if (jsonObject.optInt("code") != Constant.RESULT_OK) {
			throw new Exception(jsonObject.optString("error"));
		}
		FamilyFeast familyFeast = new FamilyFeast();
		// optJSONObject yields null when "data" is missing or not an object, and that null is
		// passed straight to parseJson.
		familyFeast.parseJson(jsonObject.optJSONObject("data"));
		return familyFeast;
	}
}
