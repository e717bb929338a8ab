/*
 * Turns a cook-detail response string into a CookResult, or throws an exception carrying the
 * server's error text.
 */
package com.example.idachuappone.index.action;

import android.content.Context;

import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.utils.Constant;

import org.json.JSONObject;

/**
 * 解析厨师详情: {"code":10000,"data":{cook}}; any other code throws with the server's "error" text.
 */
public class CookDto {

	public CookResult getCookResult(Context context, String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		if (jsonObject.optInt("code") != Constant.RESULT_OK) {
			throw new Exception(jsonObject.optString("error"));
		}
		CookResult cookResult = new CookResult();
		// getJSONObject throws when "data" is missing, unlike the optJSONObject calls in the other
		// parsers here.
		cookResult.parseJson(jsonObject.getJSONObject("data"));
		return cookResult;
	}
}
