/* Billing stand-in for the WeChat SDK's pay request (not the maker's code): its fields only. */
package com.tencent.mm.sdk.modelpay;

/**
 * Plain fields only; the SDK's class extends BaseReq.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
