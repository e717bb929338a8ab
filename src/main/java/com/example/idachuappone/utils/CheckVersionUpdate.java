package com.example.idachuappone.utils;

import android.content.Context;

import com.example.idachuappone.index.entity.Version;

/**
 * Compares the installed versionName with the welcome payload's version entry, part by part
 * ("2.10" is newer than "2.9").
 */
public class CheckVersionUpdate {

	/** 当前安装的版本名 */
	public String getVersion(Context context) {
		return NetUtil.getVersionName(context);
	}

	/** 强制更新：当前版本低于服务器要求的最低版本 */
	public boolean isYesUpdate(Context context, Version version) {
		return version != null && compare(getVersion(context), version.getMin_version()) < 0;
	}

	/** 可选更新：服务器有更新的版本 */
	public boolean isUpdate(Context context, Version version) {
		return version != null && compare(getVersion(context), version.getVersion()) < 0;
	}

	/** <0 when a is older than b; an empty b is never newer */
	private static int compare(String a, String b) {
		// A blank server version gives 0, so no update is offered.
		if (b == null || b.trim().length() == 0) {
			return 0;
		}
		String[] as = a.split("\\."), bs = b.split("\\.");
		// Missing parts count as 0, so "2.1" equals "2.1.0".
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? toInt(as[i]) : 0;
			int y = i < bs.length ? toInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		// Non-digits are dropped, so "3b" reads 3. More than 9 digits reads 0, so parseInt cannot
		// overflow.
		s = s.replaceAll("\\D", "");
		return s.length() == 0 || s.length() > 9 ? 0 : Integer.parseInt(s);
	}
}
