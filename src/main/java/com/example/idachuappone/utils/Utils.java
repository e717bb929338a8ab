/*
 * Reads screen size and dp scaling from the context's display metrics.
 */
package com.example.idachuappone.utils;

import android.content.Context;

public class Utils {

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds the value: 3dp at density 1.5 is 4.5 + 0.5, which
		// gives 5px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
