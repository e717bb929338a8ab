/*
 * Lists membership levels fetched from MEMBER_LIST and opens MemberDetailActivity for the chosen
 * one, from a tap on the row or on its button. ispayprompty is forwarded to the detail screen, and
 * when that screen ends with RESULT_OK this one also ends with RESULT_OK, so a purchase result
 * travels back to whoever opened the list. The title switches on the isMemberRecharege extra.
 */
package com.example.idachuappone.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.MemberTypee;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员等级列表；从支付页打开（ispayprompty）时，购买成功后以 RESULT_OK 返回
 */
public class MemberTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the detail screen, checked in onActivityResult.
	 */
	private static final int DETAIL_REQUEST = 1;
	private List<MemberTypee> list = new ArrayList<MemberTypee>();
	private TypeAdapter adapter;
	/**
	 * Image loader created once in onCreate and shared by every row.
	 */
	private BitmapUtils bu;
	private boolean ispayprompty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_type);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		// A missing extra means false; the value is only forwarded to the detail screen.
		ispayprompty = getIntent().getBooleanExtra("ispayprompty", false);
		((TextView) findViewById(R.id.tv_title)).setText(
				getIntent().getBooleanExtra("isMemberRecharege", false) ? "会员充值" : "会员中心");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv_main = (ListView) findViewById(R.id.lv_main);
		adapter = new TypeAdapter();
		lv_main.setAdapter(adapter);
		lv_main.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getString(R.string.txt_network), Toast.LENGTH_SHORT);
			return;
		}
		showDialogLoading();
		NetUtil.get(this, Constant.MEMBER_LIST, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						JSONArray array = json.getJSONArray("data");
						// Cleared only after the data array is read, so a reply without that array
						// keeps the rows already shown.
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							MemberTypee memberTypee = new MemberTypee();
							// Each element is parsed into its own MemberTypee, kept in server
							// order.
							memberTypee.parseJson(array.getJSONObject(i));
							list.add(memberTypee);
						}
						adapter.notifyDataSetChanged();
					} else {
						MainToast.show(MemberTypeActivity.this, json.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MainToast.show(MemberTypeActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(MemberTypeActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	private void openDetail(MemberTypee memberTypee) {
		Intent intent = new Intent(this, MemberDetailActivity.class);
		// The entry goes in as an extra object, so MemberTypee has to be Serializable or
		// Parcelable.
		intent.putExtra("memberTypee", memberTypee);
		intent.putExtra("ispayprompty", ispayprompty);
		startActivityForResult(intent, DETAIL_REQUEST);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openDetail(list.get(position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled detail screen leaves this list open; only a successful result is passed on.
		if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK) {
			// No data intent is attached; the caller only sees the result code.
			setResult(RESULT_OK);
			finish();
		}
	}

	private class TypeAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(MemberTypeActivity.this, R.layout.simple_member_type_list_item, null);
			}
			final MemberTypee memberTypee = list.get(position);
			bu.display((ImageView) convertView.findViewById(R.id.img_member), memberTypee.getImg3());
			Button btn_member = (Button) convertView.findViewById(R.id.btn_member);
			btn_member.setText(memberTypee.getName());
			// A new listener is set on every getView so a reused row's button opens the item now
			// at that position, not the one it was first built for.
			btn_member.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openDetail(memberTypee);
				}
			});
			return convertView;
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
