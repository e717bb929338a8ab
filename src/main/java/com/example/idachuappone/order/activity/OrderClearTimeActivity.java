/*
 * Shows the refund summary of the order extra at once, then fetches the refund log from
 * ORDER_BACK_TIME plus the order id and lists it newest first. The header depends on the order
 * alone, so it shows even when the request fails. The list stays empty on no network, HTTP
 * failure, an error code or bad JSON.
 */
package com.example.idachuappone.order.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款进度：退款金额、方式和退款记录（最新的在最上面）
 */
public class OrderClearTimeActivity extends BaseActivity implements View.OnClickListener {
	private Order order;
	private ListView lv_logs;
	/**
	 * Log entries in display order, newest first; they are replaced wholesale on each successful
	 * load.
	 */
	private List<JSONObject> logs = new ArrayList<JSONObject>();
	private LogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_clear_time);
		// order must be present, because the header reads its price, pay method and refund status.
		// Any method but alipay_pay is labelled WeChat, and only refund_status "4" reads as
		// finished.
		order = (Order) getIntent().getSerializableExtra("order");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_back_price)).setText("￥" + ComUtil.FormatDistance(order.getPay_price()));
		((TextView) findViewById(R.id.tv_pay_method)).setText("alipay_pay".equals(order.getPay_method())
				? "原路退回支付宝" : "原路退回微信");
		((TextView) findViewById(R.id.tv_state)).setText("4".equals(order.getRefund_status()) ? "退款完成" : "退款中");
		lv_logs = (ListView) findViewById(R.id.listView1);
		adapter = new LogAdapter();
		lv_logs.setAdapter(adapter);
		initData();
	}

	private void initData() {
		// Without a connection only a toast shows; nothing retries later.
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getResources().getString(R.string.txt_network), Toast.LENGTH_SHORT);
			return;
		}
		showDialogLoading();
		NetUtil.get(this, Constant.ORDER_BACK_TIME + order.getId(), 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissing before parsing means a parse failure never leaves the dialog showing.
				dismissDialogLoading();
				try {
					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						JSONArray array = jsonObject.getJSONArray("data");
						logs.clear();
						// Walks the array backwards so the server's last entry lands at position
						// 0: data [a, b, c] becomes logs [c, b, a].
						for (int i = array.length() - 1; i >= 0; i--) {
							logs.add(array.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						MainToast.show(OrderClearTimeActivity.this, jsonObject.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(OrderClearTimeActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private class LogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(OrderClearTimeActivity.this, R.layout.simple_order_clear_time, null);
			}
			// Row 0 gets the filled dot icon for the newest entry; the icon is reset on every bind
			// since rows are recycled.
			JSONObject log = logs.get(position);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(log.optString("content"));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(log.optString("dateline"));
			((ImageView) convertView.findViewById(R.id.img)).setImageResource(position == 0
					? R.drawable.icon_order_clear_time_round_p : R.drawable.icon_order_clear_time_round);
			return convertView;
		}
	}
}
