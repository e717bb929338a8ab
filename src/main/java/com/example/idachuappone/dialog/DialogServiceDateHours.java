/*
 * Builds a three-wheel dialog for booking a service time. The date wheel shows each WorkDay's
 * getDate(), the hour wheel shows the chosen day's getHh(), and the minute wheel shows
 * DialogDateHours.MINUTES. Changing the date swaps the hour adapter and jumps back to its first
 * entry, so the hour index always refers to the current day. OK hands the chosen WorkDay, the hour
 * wheel's position and the minute text to the callback.
 */
package com.example.idachuappone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.utils.MainToast;

import java.util.List;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelView;

/**
 * Date / hour / minute picker over the service's work days: the date wheel lists the days, the
 * hour wheel the free hours of the chosen day.
 */
public class DialogServiceDateHours {
	private Context context;

	public interface CallBack {
		/**
		 * hourIndex is a position in workDay.getHh(), not an hour value.
		 */
		void btnOk(WorkDay workDay, int hourIndex, String minute);
	}

	public DialogServiceDateHours(Context context) {
		this.context = context;
	}

	/**
	 * Builds the dialog without showing it; the caller dismisses it from btnOk.
	 */
	public Dialog showDateHours(final Activity activity, final CallBack callBack, final List<WorkDay> workDays) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_main, null);
		final WheelView wheelDate = (WheelView) view.findViewById(R.id.wheelView1);
		final WheelView wheelHour = (WheelView) view.findViewById(R.id.wheelView2);
		final WheelView wheelMinute = (WheelView) view.findViewById(R.id.wheelView3);

		String[] dates = new String[workDays.size()];
		for (int i = 0; i < dates.length; i++) {
			dates[i] = workDays.get(i).getDate();
		}
		wheelDate.setViewAdapter(DialogDateHours.wheelAdapter(context, dates));
		// With no work days the hour wheel gets no adapter at all.
		if (workDays.size() > 0) {
			wheelHour.setViewAdapter(DialogDateHours.wheelAdapter(context, workDays.get(0).getHh()));
		}
		wheelMinute.setViewAdapter(DialogDateHours.wheelAdapter(context, DialogDateHours.MINUTES));
		wheelDate.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelHour.setViewAdapter(DialogDateHours.wheelAdapter(context, workDays.get(newValue).getHh()));
				// Without this reset the old position could point past a shorter hour list. For
				// example, index 5 would be out of range on a day with only 3 hours.
				wheelHour.setCurrentItem(0);
			}
		});

		// The dialog is built before the OK listener so that the listener can dismiss it in the
		// empty case.
		final Dialog dialog = DialogDateHours.bottomDialog(activity, view);
		view.findViewById(R.id.btn_date_hour_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no work days it toasts and closes instead of calling back, since the date
				// wheel has no entry to index.
				if (workDays.size() == 0) {
					MainToast.show(context, "暂无可预约的时间", Toast.LENGTH_SHORT);
					dialog.dismiss();
					return;
				}
				callBack.btnOk(workDays.get(wheelDate.getCurrentItem()), wheelHour.getCurrentItem(),
						DialogDateHours.MINUTES[wheelMinute.getCurrentItem()]);
			}
		});
		return dialog;
	}
}
