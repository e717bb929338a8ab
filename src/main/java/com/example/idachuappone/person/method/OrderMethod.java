package com.example.idachuappone.person.method;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Loads a list of the user's orders ({"code":10000,"data":[order, ...]}).
 */
public class OrderMethod {

	/**
	 * Every answer of the server, 401 included, goes to onSuccess with the orders parsed (empty
	 * unless code 10000) and the raw body; onFail is only a network failure.
	 */
	public static void getOrderList(Context context, String url, final SetOrderList setOrderList) {
		NetUtil.get(context, url, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				List<Order> list = new ArrayList<Order>();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					JSONArray array = json.optJSONArray("data");
					// Any code other than 10000, or no data array, leaves the list empty. A
					// missing code throws before any order is added. If a later element fails, the
					// orders parsed before it are kept.
					for (int i = 0; json.getInt("code") == Constant.RESULT_OK && array != null && i < array.length(); i++) {
						list.add(new Order().parseJson(array.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is called even after a parse failure. It receives the raw body, not the
				// unescaped one, so the caller can read codes such as 401.
				setOrderList.onSuccess(list, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				setOrderList.onFail();
			}
		});
	}

	public interface SetOrderList {
		public void onSuccess(List<Order> orderList, String result);

		public void onFail();
	}
}
