package com.example.idachuappone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.utils.AppShareData;

/**
 * Phone dialogs: the customer-service line of the current city, or a number from a page link.
 */
public class IDialog {

	/**
	 * Builds the customer-service call dialog; the caller shows it.
	 */
	public Dialog showPhone(Context context) {
		// Reads AppShareData.cityPhone at the time of this call, so a later city change needs a
		// new dialog.
		return createPhoneDialog(context, "客服电话", AppShareData.cityPhone);
	}

	/**
	 * Shows a call dialog for the given number at once.
	 */
	public Dialog showPhoneCook(Context context, String phone) {
		Dialog dialog = createPhoneDialog(context, "拨打电话", phone);
		dialog.show();
		return dialog;
	}

	private Dialog createPhoneDialog(final Context context, String title, final String phone) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone_view, null);
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_phone)).setText(phone);
		view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL only fills in the dialer. The user still places the call, so no call
				// permission is used here.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				// Lets startActivity work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return dialog;
	}
}
