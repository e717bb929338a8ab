/*
 * Takes the byte payload of a push broadcast, stores it as text in LoadingActivity.data, and
 * starts LoadingActivity to handle it. A broadcast without a payload is ignored.
 */
package com.example.idachuappone.person.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.idachuappone.LoadingActivity;

/**
 * 个推透传消息：把消息内容交给启动页，由启动页打开对应界面
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		if (payload != null) {
			// The bytes are decoded with the platform's default charset.
			LoadingActivity.data = new String(payload);
			Intent loading = new Intent(context, LoadingActivity.class);
			// Needed because the activity is started from a receiver context, not from an
			// activity.
			loading.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loading);
		}
	}
}
