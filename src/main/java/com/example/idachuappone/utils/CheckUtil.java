/*
 * Checks whether a network is connected and whether a string looks like a mainland mobile number.
 */
package com.example.idachuappone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class CheckUtil {

	/** 是否有可用网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isConnected();
	}

	/** 手机号：11位，1开头，第二位3-9 */
	public static boolean isCellphone(String phone) {
		// For example, "13000000000" matches, while "12000000000" or a 10-digit number does not.
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}
}
