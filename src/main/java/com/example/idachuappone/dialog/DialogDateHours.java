/*
 * Builds a three-wheel picker for day, hour and minute. buildDays lists up to seven days from now,
 * each with its own hour strings, and the hour wheel is reloaded from the chosen day whenever the
 * date wheel turns. When OK is pressed, the callback gets the chosen DateTime, the hour wheel's
 * index into that day's list and the minute string. wheelAdapter and bottomDialog are
 * package-level helpers: one gives wheels a shared item layout and the other places a dialog
 * full-width at the bottom.
 */
package com.example.idachuappone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.index.entity.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * Date / hour / minute picker for the coming week, used until the server's work days are known.
 * Service hours run from FIRST_HOUR to LAST_HOUR; today offers only hours at least LEAD_HOURS
 * ahead, and is left out when none remain.
 */
public class DialogDateHours {
	/**
	 * Half-hour steps; the callback receives one of these strings.
	 */
	static final String[] MINUTES = { "00", "30" };
	private static final int DAYS = 7;
	private static final int FIRST_HOUR = 10;
	private static final int LAST_HOUR = 20;
	/**
	 * Today's earliest hour is the current hour plus this many, so at 15:20 today starts at 18.
	 */
	private static final int LEAD_HOURS = 3;
	private Context context;

	public interface CallBack {
		void btnOk(DateTime dateTime, int hourIndex, String minute);
	}

	public DialogDateHours(Context context) {
		this.context = context;
	}

	/**
	 * Builds the dialog without showing it; the caller dismisses it from btnOk.
	 */
	public Dialog showDateHours(Activity activity, final CallBack callBack) {
		// The days are fixed when the dialog is built; the wheels only index into this list.
		final List<DateTime> days = buildDays(Calendar.getInstance());
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_main, null);
		final WheelView wheelDate = (WheelView) view.findViewById(R.id.wheelView1);
		final WheelView wheelHour = (WheelView) view.findViewById(R.id.wheelView2);
		final WheelView wheelMinute = (WheelView) view.findViewById(R.id.wheelView3);

		String[] dates = new String[days.size()];
		for (int i = 0; i < dates.length; i++) {
			DateTime day = days.get(i);
			// Labels look like "MM月dd日 明天"; days after 后天 get an empty day word and show only the
			// date.
			dates[i] = day.getDay().length() > 0 ? day.getYear() + " " + day.getDay() : day.getYear();
		}
		wheelDate.setViewAdapter(wheelAdapter(context, dates));
		// Index 0 is the first day that still has hours, which may be tomorrow.
		wheelHour.setViewAdapter(wheelAdapter(context, hours(days.get(0))));
		wheelMinute.setViewAdapter(wheelAdapter(context, MINUTES));
		wheelDate.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelHour.setViewAdapter(wheelAdapter(context, hours(days.get(newValue))));
				// The old hour index may be past the end of the new day's shorter list, so it is
				// reset to the first hour.
				wheelHour.setCurrentItem(0);
			}
		});

		Dialog dialog = bottomDialog(activity, view);
		view.findViewById(R.id.btn_date_hour_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hourIndex is relative to the chosen day's list, not a clock hour: on a day that
				// starts at 18, index 0 means 18.
				callBack.btnOk(days.get(wheelDate.getCurrentItem()), wheelHour.getCurrentItem(),
						MINUTES[wheelMinute.getCurrentItem()]);
			}
		});
		return dialog;
	}

	private List<DateTime> buildDays(Calendar now) {
		List<DateTime> days = new ArrayList<DateTime>();
		CookAction cookAction = new CookAction();
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat md = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		Calendar day = (Calendar) now.clone();
		for (int i = 0; i < DAYS; i++) {
			// Only today is cut by the current time. At 09:00 it starts at max(10, 12) = 12; at
			// 17:00 only 20 is left; from 18:00 on the start passes 20 and today has no hours.
			int first = i == 0 ? Math.max(FIRST_HOUR, now.get(Calendar.HOUR_OF_DAY) + LEAD_HOURS) : FIRST_HOUR;
			List<String> list = new ArrayList<String>();
			for (int h = first; h <= LAST_HOUR; h++) {
				// Hours are zero-padded to two digits.
				list.add(h < 10 ? "0" + h : "" + h);
			}
			// A day with no hours is left out, so the list may hold six days, and index 0 is then
			// tomorrow.
			if (list.size() > 0) {
				DateTime dateTime = new DateTime();
				dateTime.setYearnum(day.get(Calendar.YEAR) + "");
				dateTime.setYear(md.format(day.getTime()));
				// getTimeDay gives 今天, 明天 or 后天 for the first three calendar days and "" after
				// that.
				dateTime.setDay(cookAction.getTimeDay(ymd.format(day.getTime())));
				dateTime.setList(list);
				days.add(dateTime);
			}
			// day advances by calendar days while now stays fixed, so the today check above uses
			// the real current hour.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	private static String[] hours(DateTime dateTime) {
		// Copies the day's hour list into the array the wheel adapter takes.
		return dateTime.getList().toArray(new String[dateTime.getList().size()]);
	}

	static ArrayWheelAdapter<String> wheelAdapter(Context context, String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);
		adapter.setItemResource(R.layout.dialog_simple_date_item);
		adapter.setItemTextResource(R.id.date_ymd);
		adapter.setTextTypeface(Typeface.DEFAULT);
		return adapter;
	}

	/** A full-width dialog that slides up from the bottom. */
	static Dialog bottomDialog(Activity activity, View view) {
		Dialog dialog = new Dialog(activity, R.style.cusBottomDialog);
		dialog.setContentView(view);
		// Touching outside cancels the dialog, and the callback is not told.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The width fills the screen while the height follows the content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
