/*
 * Billing stand-in for the Alipay SDK (not the maker's code): no payment is made here, so pay()
 * answers unpaid, resultStatus 6001 (cancelled), in the result string format the app reads. Only
 * a test's own call (setTestResultStatus) may make it answer another status, such as 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus;

	public PayTask(Activity activity) {
	}

	public static void setTestResultStatus(String status) {
		testResultStatus = status;
	}

	public String pay(String orderInfo) {
		String status = testResultStatus == null ? "6001" : testResultStatus;
		String memo = "9000".equals(status) ? "" : "操作已经取消。";
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
