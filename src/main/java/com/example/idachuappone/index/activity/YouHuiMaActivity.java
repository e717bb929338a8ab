/*
 * Lets the user pick a coupon for an order and returns the choice to the calling activity. The
 * order_id extra is appended to the coupon endpoint, and the parsed results are added to list, the
 * same object handed to adapterYouHui in onCreate. A row tap returns that coupon with its
 * position. The OK button returns null with -1. Back finishes without calling setResult, so the
 * caller gets the default cancelled result. Umeng analytics is resumed and paused together with
 * the activity.
 */
package com.example.idachuappone.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.index.adapter.AdapterYouHui;
import com.example.idachuappone.person.entity.QuanResults;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择订单可用的优惠券；返回 quanResults（null 为不使用）和 index
 */
public class YouHuiMaActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView lv_quan_ma;
	private LinearLayout ll_no_data;
	private AdapterYouHui adapterYouHui;
	/**
	 * getQuan only appends to this list and never replaces it, and onItemClick indexes into it by
	 * the adapter position.
	 */
	private List<QuanResults> list = new ArrayList<QuanResults>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_hui_ma);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		lv_quan_ma = (ListView) findViewById(R.id.lv_quan_ma);
		adapterYouHui = new AdapterYouHui(this);
		adapterYouHui.setList(list);
		lv_quan_ma.setAdapter(adapterYouHui);
		lv_quan_ma.setOnItemClickListener(this);
		getQuan(getIntent().getStringExtra("order_id"));
	}

	private void getQuan(String orderId) {
		showDialogLoading();
		NetUtil.get(this, Constant.MYYOUHUIMAORDERID + orderId, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						// optJSONArray gives null when results is missing, and the loop condition
						// checks for that, so the list stays empty and the no-data view is shown.
						JSONArray array = json.getJSONObject("data").optJSONArray("results");
						for (int i = 0; array != null && i < array.length(); i++) {
							list.add(new QuanResults().parseJson(array.getJSONObject(i)));
						}
						// The empty-state view is visible only when the response held no coupons.
						ll_no_data.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
						adapterYouHui.notifyDataSetChanged();
					} else {
						// optString yields an empty message instead of throwing when the server
						// sends no error text.
						MainToast.show(YouHuiMaActivity.this, json.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Any parse failure, including a results item that is not an object, shows the
					// generic app_error toast; items added before the failure stay in the list.
					MainToast.show(YouHuiMaActivity.this, getResources().getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(YouHuiMaActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The result is set before finish so that it is delivered to the caller's onActivityResult.
	 */
	private void answer(QuanResults quanResults, int index) {
		Intent data = new Intent();
		data.putExtra("quanResults", quanResults);
		data.putExtra("index", index);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		answer(list.get(position), position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			answer(null, -1);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
