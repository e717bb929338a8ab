/*
 * Shared base for screens. Each instance joins a static list of live activities in onCreate and
 * leaves it in onDestroy, so exitApp can finish all of them at once. It also keeps the support
 * fragment manager and lazily builds one loading dialog per activity, which onDestroy dismisses.
 */
package com.example.idachuappone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.example.idachuappone.utils.ComUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: keeps the live activities for exitApp, the support fragment manager and a
 * shared loading spinner.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Static, so it spans every screen in the process; entries change only through onCreate,
	 * onDestroy and exitApp.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	protected FragmentManager fm;
	protected FragmentTransaction ft;
	private Dialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		dismissDialogLoading();
		super.onDestroy();
	}

	// 关闭所有界面
	public void exitApp(Context context) {
		// Iterates over a copy so that removals made by onDestroy cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void showDialogLoading() {
		if (dialogLoading == null) {
			dialogLoading = ComUtil.createCusProgressSmallBlackBgDialog(this);
		}
		// On a finishing activity the dialog is built but not shown.
		if (!isFinishing()) {
			dialogLoading.show();
		}
	}

	public void dismissDialogLoading() {
		if (dialogLoading != null && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}
}
