/*
 * Static help screen: a fixed table of question and answer pairs is shown in a list through an
 * inline adapter, with a back button and analytics resume and pause reporting.
 */
package com.example.idachuappone.person.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助：常见问题与解答
 */
public class HelpActivity extends BaseActivity {
	/**
	 * Each row is a question then an answer; getView reads index 0 into the title and index 1 into
	 * the content, so every row needs both. Adding a row here is enough to show it, since getCount
	 * uses the array length.
	 */
	private static final String[][] HELPS = {
			{ "如何预约大厨？", "在首页或“找大厨”中选择大厨、菜品和套餐，填写服务时间和地址后提交订单并支付即可。" },
			{ "食材由谁来买？", "下单时可选择由大厨代买食材，费用按实际票据结算；也可以自己准备食材。" },
			{ "可以取消订单吗？", "服务开始前可在订单详情中取消订单，已支付的款项将按原路退回。" },
			{ "优惠券怎么使用？", "支付时选择可用的优惠券即可抵扣相应金额，每个订单限用一张。" },
			{ "会员有哪些权益？", "会员可享受余额支付、定期送券、专线客服等权益，详见会员中心。" },
			{ "服务范围有哪些？", "目前已开通的城市可在首页切换，具体服务区域以大厨的服务范围为准。" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.tv_title)).setText("使用帮助");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.lv_main)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return HELPS.length;
			}

			public Object getItem(int position) {
				return HELPS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A row view is inflated only when the list has none to reuse; the text is set on
				// every call either way.
				if (convertView == null) {
					convertView = LinearLayout.inflate(HelpActivity.this, R.layout.simple_help_item, null);
				}
				((TextView) convertView.findViewById(R.id.tv_help_title)).setText(HELPS[position][0]);
				((TextView) convertView.findViewById(R.id.tv_help_content)).setText(HELPS[position][1]);
				return convertView;
			}
		});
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
