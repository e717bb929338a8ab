/*
 * Billing stand-in for the WeChat SDK (not the maker's code): no WeChat client is on this machine,
 * so sendReq delivers nothing and returns false; no payment ever completes here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/**
	 * appId and checkSignature are ignored here, unlike the SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
