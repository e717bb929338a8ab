package com.example.idachuappone.index.alipay;

/**
 * 支付宝支付结果: the SDK answers "resultStatus={9000};memo={...};result={...}"; 9000 means paid.
 */
public class Result {
	/**
	 * This must be set before isSucc is called; null counts as not paid.
	 */
	public static String sResult;

	public static boolean isSucc() {
		return "9000".equals(getValue(sResult, "resultStatus"));
	}

	/** The text inside key={...}, or null when the key is missing. */
	static String getValue(String src, String key) {
		if (src == null) {
			return null;
		}
		int start = src.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		// This skips the key and "={". For "resultStatus={9000}", 12 + 2 = 14, which is the index
		// of the '9'.
		start += key.length() + 2;
		int end = src.indexOf("}", start);
		// The value ends at the first "}", so a value that holds "}" is cut short there.
		return end < 0 ? null : src.substring(start, end);
	}
}
