/*
 * Turns a home-page response string into a Welcome, or throws an exception carrying the server's
 * error text.
 */
package com.example.idachuappone.index.action;

import android.content.Context;

import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.utils.Constant;

import org.json.JSONObject;

/**
 * 解析首页数据: {"code":10000,"data":{...}}; any other code throws with the server's "error" text.
 */
public class WelcomeDto {

	public Welcome getWelcome(Context context, String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		if (jsonObject.optInt("code") != Constant.RESULT_OK) {
			throw new Exception(jsonObject.optString("error"));
		}
		Welcome welcome = new Welcome();
		// A missing "data" gives null from optJSONObject, which is passed on to parseJson.
		welcome.parseJson(jsonObject.optJSONObject("data"));
		return welcome;
	}
}
