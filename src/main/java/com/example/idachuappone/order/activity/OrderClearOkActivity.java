/*
 * Confirms a cancelled order taken from the order extra, which must be present. For a paid online
 * order it states the refund amount and offers the refund progress screen; otherwise both are
 * hidden.
 */
package com.example.idachuappone.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.ComUtil;

/**
 * 订单已取消；线上（支付宝、微信）付过款的订单说明退款并可查看退款进度
 */
public class OrderClearOkActivity extends BaseActivity implements View.OnClickListener {
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_clear_ok);
		order = (Order) getIntent().getSerializableExtra("order");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		Button btn_see_order = (Button) findViewById(R.id.btn_see_order);
		btn_see_order.setOnClickListener(this);
		TextView tv_back_money = (TextView) findViewById(R.id.tv_back_money);
		// A refund applies when pay_status is anything but "0" and the method is alipay_pay or
		// weixin_pay.
		boolean refund = !"0".equals(order.getPay_status())
				&& ("alipay_pay".equals(order.getPay_method()) || "weixin_pay".equals(order.getPay_method()));
		if (refund) {
			tv_back_money.setText("已付的" + ComUtil.FormatDistance(order.getPay_price()) + "元将原路退回您的付款账户");
		} else {
			tv_back_money.setVisibility(View.GONE);
			btn_see_order.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_see_order:
			Intent intent = new Intent(this, OrderClearTimeActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			// Finishes after starting the progress screen, so back does not return here; every
			// other button just closes.
			finish();
			break;
		default:
			finish();
			break;
		}
	}
}
