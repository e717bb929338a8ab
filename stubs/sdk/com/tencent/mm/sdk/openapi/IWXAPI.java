/* Billing stand-in for the WeChat SDK's API (not the maker's code). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/**
	 * Takes a PayReq here, where the SDK's sendReq takes a BaseReq.
	 */
	boolean sendReq(PayReq req);
}
