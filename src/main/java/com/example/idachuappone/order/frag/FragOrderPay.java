/*
 * Same shape as the review list but for unpaid orders: its own endpoint, its own shared refresh
 * flag, and the count shown on the parent's pay tab.
 */
package com.example.idachuappone.order.frag;

import com.example.idachuappone.R;
import com.example.idachuappone.order.OrderFragTwo;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Constant;

/**
 * 待支付订单列表，数量显示在"待支付"页签上
 */
public class FragOrderPay extends FragOrderAll {

	@Override
	protected int getLayout() {
		return R.layout.frag_order_state;
	}

	@Override
	protected String getUrl() {
		return Constant.PROMPTLY_PAY;
	}

	@Override
	protected boolean takeRefresh() {
		// Reads the flag then resets it, so one request triggers one refresh.
		boolean refresh = AppShareData.isRefreshOrderPay;
		AppShareData.isRefreshOrderPay = false;
		return refresh;
	}

	@Override
	protected void showCount(int count) {
		OrderFragTwo orderFrag = getOrderFrag();
		if (orderFrag != null) {
			// A count of 2 yields 待支付(2); zero or below shows the plain label, and a missing
			// parent fragment skips the update.
			orderFrag.btn_pay.setText(count > 0 ? "待支付(" + count + ")" : "待支付");
		}
	}
}
