/*
 * Keeps the parent's state list, but the header shows only package name and price, with the chef
 * line hidden.
 */
package com.example.idachuappone.order.activity;

import android.view.View;
import android.widget.TextView;

/**
 * 私人定制订单的全部状态：头部只有定制套餐和价格，不显示大厨
 */
public class MyOrderDetailTimeTwoPrivateActivity extends MyOrderDetailTimeTwoActivity {

	@Override
	protected void setHeader(TextView tv_package, TextView tv_name) {
		tv_package.setText(order.getPackage_name() + "/" + order.getPackage_price() + "元");
		tv_name.setVisibility(View.GONE);
	}
}
