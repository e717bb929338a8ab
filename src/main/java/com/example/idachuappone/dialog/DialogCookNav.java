/*
 * Builds drop-down PopupWindows for the cook search filters. showAddressList and showTagsList
 * reduce Area or Tags objects to their names, and both pass those names to createList. The popup
 * lists the names and colours the row at position. Row taps go to CallBackTags.onClick and taps on
 * the blank area go to onDialogDismiss; closing the popup is left to the caller. Whenever the
 * popup is dismissed, the arrow image goes back to its closed icon. The window is returned without
 * being shown.
 */
package com.example.idachuappone.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.entity.Area;
import com.example.idachuappone.cook.entity.Tags;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down lists under the cook search bar (areas, cuisine tags). The chosen row is highlighted;
 * a tap on a row or on the blank area goes to the caller, and the arrow is reset on dismiss.
 */
public class DialogCookNav {

	/**
	 * Implemented by the caller to react to a chosen row index or to a tap on the blank area.
	 */
	public interface CallBackTags {
		void onDialogDismiss();

		void onClick(int position);
	}

	/**
	 * position is the index to highlight; a value outside the list, such as -1 from
	 * CookAction.getBreedIndex, highlights nothing.
	 */
	public PopupWindow showAddressList(Activity activity, int width, List<Area> list, int position,
			ImageView imgArrow, CallBackTags callBack) {
		List<String> names = new ArrayList<String>();
		for (Area area : list) {
			names.add(area.getName());
		}
		return createList(activity, width, names, position, imgArrow, callBack);
	}

	public PopupWindow showTagsList(Activity activity, int width, List<Tags> list, int position,
			ImageView imgArrow, CallBackTags callBack) {
		List<String> names = new ArrayList<String>();
		for (Tags tags : list) {
			names.add(tags.getName());
		}
		return createList(activity, width, names, position, imgArrow, callBack);
	}

	private PopupWindow createList(final Activity activity, int width, final List<String> names,
			final int position, final ImageView imgArrow, final CallBackTags callBack) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cook_tags, null);
		// The width comes from the caller, and the height matches the parent.
		PopupWindow popupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether it comes from the caller, the back key or a
				// touch.
				imgArrow.setImageResource(R.drawable.icon_cook_nav_off);
			}
		});
		view.findViewById(R.id.ll_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is not closed here; the caller decides whether to dismiss it.
				callBack.onDialogDismiss();
			}
		});
		ListView lv_breed = (ListView) view.findViewById(R.id.lv_breed);
		lv_breed.setAdapter(new BaseAdapter() {
			public int getCount() {
				return names.size();
			}

			public Object getItem(int i) {
				return names.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.simple_breed_item, parent, false);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.tv_breed_name);
				tv.setText(names.get(i));
				// The colour is set on every bind because a recycled view may carry another row's
				// highlight.
				tv.setTextColor(activity.getResources().getColor(i == position ? R.color.color_two_main : R.color.txt_color_breed));
				// The divider is hidden only on the last row.
				convertView.findViewById(R.id.tv_breed_xian).setVisibility(i == names.size() - 1 ? View.GONE : View.VISIBLE);
				return convertView;
			}
		});
		lv_breed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				// The index matches the list passed in, so callers map it back to their own Area
				// or Tags list.
				callBack.onClick(i);
			}
		});
		view.findViewById(R.id.ll_main).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_cook_nav_in));
		// 背景不为空时返回键和外部点击才能关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Outside touches do not close the window, but with focus and the background set above,
		// the back key still does.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
}
