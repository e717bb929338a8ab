package com.example.idachuappone.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息。A null or empty text shows nothing (callers pass e.getMessage(), which may be null).
 */
public class MainToast {

	public static void show(Context context, String text, int duration) {
		// A null context is skipped too, so Toast.makeText is never called with it.
		if (context == null || text == null || text.length() == 0) {
			return;
		}
		Toast.makeText(context, text, duration).show();
	}
}
