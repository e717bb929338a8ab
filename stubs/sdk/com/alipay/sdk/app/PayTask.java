/*
 * Billing stand-in for the Alipay SDK (not the maker's code): no payment is made here, so pay()
 * answers unpaid, resultStatus 6001 (cancelled), in the result string format the app reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
