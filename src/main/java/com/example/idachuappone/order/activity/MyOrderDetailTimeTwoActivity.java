/*
 * Shows an order's state history from the intent under a header about the order's package and
 * chef. Row 0 is styled as the current state and the other rows as completed steps. The header is
 * built in setHeader, which subclasses override, and it is built only when an order extra is
 * present.
 */
package com.example.idachuappone.order.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.OrderState;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的全部状态（最新的在最上面并高亮）
 */
public class MyOrderDetailTimeTwoActivity extends BaseActivity implements View.OnClickListener {
	protected Order order;
	private List<OrderState> orderStateliList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail_time_two);
		orderStateliList = (List<OrderState>) getIntent().getSerializableExtra("orderStateliList");
		// A missing list extra falls back to an empty list so the adapter can still count it.
		if (orderStateliList == null) {
			orderStateliList = new ArrayList<OrderState>();
		}
		order = (Order) getIntent().getSerializableExtra("order");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		if (order != null) {
			setHeader((TextView) findViewById(R.id.tv_package), (TextView) findViewById(R.id.tv_name));
		}
		((ListView) findViewById(R.id.listView1)).setAdapter(new StateAdapter());
	}

	/** 头部：套餐和服务的大厨 */
	protected void setHeader(TextView tv_package, TextView tv_name) {
		tv_package.setText(order.getPackage_name() + "/" + order.getPackage_price() + "元");
		// A chef is named only when the kitchener and its id exist, the id is not the literal
		// string "null", and package_id is not "6"; otherwise the contact-service text shows.
		if (order.getKitchener() != null && order.getKitchener().getId() != null
				&& !order.getKitchener().getId().equals("null") && !"6".equals(order.getPackage_id())) {
			tv_name.setText("服务大厨：" + order.getKitchener().getName());
		} else {
			tv_name.setText("客服联系并推荐厨师");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener, so every click closes the screen.
		finish();
	}

	private class StateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderStateliList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderStateliList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(MyOrderDetailTimeTwoActivity.this, R.layout.simple_my_order_state_item,
						null);
			}
			OrderState state = orderStateliList.get(position);
			TextView tv_detail_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
			tv_detail_name.setText(state.getName());
			// Row 0 gets the first color and the ll_state_now marker; later rows get the second
			// color and ll_state_ok. Both visibilities are set on every bind because rows are
			// recycled.
			tv_detail_name.setTextColor(position == 0 ? 0xffff7e3f : 0xff666666);
			((TextView) convertView.findViewById(R.id.tv_detail_time)).setText(state.getDateline());
			convertView.findViewById(R.id.ll_state_now).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.ll_state_ok).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
