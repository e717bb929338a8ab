/*
 * Shows the member balance and its transaction log from two separate requests, with a card
 * background picked by member level. The balance request also sets RESULT_OK with the balance as
 * yue, so a caller gets the latest figure whenever the screen closes after it loaded. The recharge
 * button opens MemberTypeActivity in recharge mode, and a successful return runs both requests
 * again.
 */
package com.example.idachuappone.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.method.UserInfoMethod;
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
 * 会员余额及明细；返回时把最新余额以 yue 交给调用方
 */
public class MemberYuEActivity extends BaseActivity implements View.OnClickListener {
	private static final int RECHARGE_REQUEST = 1;
	/**
	 * Indexed by memberType minus 1, so level 1 maps to the first card and level 5 to the last.
	 */
	private static final int[] CARDS = { R.drawable.experience_card, R.drawable.general_card,
			R.drawable.sliver_card, R.drawable.god_card, R.drawable.diamond_card };
	private TextView tv_member_yue;
	/**
	 * Raw JSON rows; the adapter reads them with optString, so a missing key shows as empty text.
	 */
	private List<JSONObject> logs = new ArrayList<JSONObject>();
	private LogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_yu_e);
		int memberType = getIntent().getIntExtra("memberType", 0);
		// Levels outside 1 to 5, including the default 0, keep the layout's own background; e.g.
		// level 3 picks CARDS[2].
		if (memberType >= 1 && memberType <= CARDS.length) {
			findViewById(R.id.rl_bg).setBackgroundResource(CARDS[memberType - 1]);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add_money).setOnClickListener(this);
		tv_member_yue = (TextView) findViewById(R.id.tv_member_yue);
		ListView lv_yue_item = (ListView) findViewById(R.id.lv_yue_item);
		adapter = new LogAdapter();
		lv_yue_item.setAdapter(adapter);
		initData();
	}

	private void initData() {
		// Independent of the log request below; neither waits for the other, and each fills its
		// own views.
		UserInfoMethod.getUserYuE(this, new UserInfoMethod.CallBackString() {
			@Override
			public void onSuccess(String json) {
				try {
					// The balance is taken as text from data without checking a code; optString
					// gives empty text when data is missing.
					String yue = new JSONObject(json).optString("data");
					tv_member_yue.setText(yue);
					// Setting the result here means it already holds the newest balance whenever
					// the user leaves; when this request fails it sets no result.
					setResult(RESULT_OK, new Intent().putExtra("yue", yue));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
				MainToast.show(MemberYuEActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
		NetUtil.get(this, Constant.USER_INFO_YU_E_DETAIL, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						// Rows sit under data.results; the list is cleared only after that array
						// is found, so a bad reply keeps the old rows.
						JSONArray array = json.getJSONObject("data").getJSONArray("results");
						logs.clear();
						for (int i = 0; i < array.length(); i++) {
							logs.add(array.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						MainToast.show(MemberYuEActivity.this, json.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add_money:
			Intent intent = new Intent(this, MemberTypeActivity.class);
			// ispayprompty is forwarded to the detail screen, and MemberTypeActivity passes a
			// successful detail result back here, which starts the reload below.
			intent.putExtra("ispayprompty", true);
			intent.putExtra("isMemberRecharege", true);
			startActivityForResult(intent, RECHARGE_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECHARGE_REQUEST && resultCode == RESULT_OK) {
			// Reloads both the balance and the log, which also refreshes the yue result for the
			// caller.
			initData();
		}
	}

	/**
	 * Maps the four known type codes to labels; any other code is shown as received.
	 */
	private static String typeName(String type) {
		if (Constant.MEMBER_RECHARGE.equals(type)) {
			return "充值";
		} else if (Constant.MEMBER_EXPEND.equals(type)) {
			return "消费";
		} else if (Constant.MEMBER_PRESENT.equals(type)) {
			return "赠送";
		} else if (Constant.MEMBER_REFUND.equals(type)) {
			return "退款";
		}
		return type;
	}

	private class LogAdapter extends BaseAdapter {
		public int getCount() {
			return logs.size();
		}

		public Object getItem(int position) {
			return logs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(MemberYuEActivity.this, R.layout.simple_member_yue_detail_item, null);
			}
			JSONObject log = logs.get(position);
			String type = log.optString("type");
			// Only the expense type counts as money out, getting a minus sign and the minus icon;
			// every other type, refunds included, shows a plus. E.g. an expense with money 50
			// shows -50.
			boolean expend = Constant.MEMBER_EXPEND.equals(type);
			((TextView) convertView.findViewById(R.id.tv_yue_type)).setText(typeName(type));
			((TextView) convertView.findViewById(R.id.tv_yue_date)).setText(log.optString("dateline"));
			((TextView) convertView.findViewById(R.id.tv_money_number)).setText((expend ? "-" : "+") + log.optString("money"));
			((ImageView) convertView.findViewById(R.id.img_jia_jian)).setImageResource(
					expend ? R.drawable.img_member_yue_detail_jian : R.drawable.img_member_yue_detail_jia);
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
