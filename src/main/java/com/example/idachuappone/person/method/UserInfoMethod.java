/*
 * Wraps two GET requests to the user endpoints and turns each answer into a callback on the
 * caller's interface. getUserInfo parses "data" into a UserInfo. getUserYuE only checks the code
 * and hands the whole unescaped body to the caller.
 */
package com.example.idachuappone.person.method;

import org.json.JSONObject;

import android.content.Context;

import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * The user's info and balance. Only a code 10000 answer reaches onSuccess; any other answer and
 * a network failure call onFail.
 */
public class UserInfoMethod {

	public static void getUserInfo(Context context, final CallBack callBack) {
		NetUtil.get(context, Constant.USER_INFO, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stays null unless the code matches and "data" parses. Any exception, such as a
				// missing "data" object, also leaves it null and so leads to onFail.
				UserInfo userInfo = null;
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						userInfo = new UserInfo().parseJson(json.getJSONObject("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callbacks run outside the try, so an exception thrown by the caller's
				// onSuccess is not caught here and turned into onFail.
				if (userInfo != null) {
					callBack.onSuccess(userInfo);
				} else {
					callBack.onFail();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFail();
			}
		});
	}

	/** onSuccess gets the whole answer, {"code":10000,"data":"<balance>"}. */
	public static void getUserYuE(Context context, final CallBackString callBack) {
		NetUtil.get(context, Constant.USER_INFO_YU_E, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The caller receives this unescaped text, not the raw body, and must parse "data"
				// from it again.
				String result = NetUtil.unescapeUnicode(responseInfo.result);
				boolean ok = false;
				try {
					// A body that is not JSON or has no integer "code" leaves ok false.
					ok = new JSONObject(result).getInt("code") == Constant.RESULT_OK;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ok) {
					callBack.onSuccess(result);
				} else {
					callBack.onFail();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFail();
			}
		});
	}

	public interface CallBack {
		public void onSuccess(UserInfo userInfo);

		public void onFail();
	}

	public interface CallBackString {
		public void onSuccess(String json);

		public void onFail();
	}
}
