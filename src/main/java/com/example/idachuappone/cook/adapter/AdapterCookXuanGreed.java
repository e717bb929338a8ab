/*
 * Adapter over a caller-owned list of CookGreedItem rows. Each row shows the small image loaded
 * through BitmapUtils, the name, and a selected or unselected icon chosen by isIsok. The list is
 * held by reference, so the caller flips isok and calls notifyDataSetChanged to redraw the ticks.
 */
package com.example.idachuappone.cook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.entity.CookGreedItem;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Rows of the dish picker: image, name and a tick when chosen. Taps are handled by the list's host.
 */
public class AdapterCookXuanGreed extends BaseAdapter {
	private Context context;
	private List<CookGreedItem> list;
	private BitmapUtils bu;

	public AdapterCookXuanGreed(Context context, List<CookGreedItem> list) {
		this.context = context;
		this.list = list;
		bu = BitmapUtilHelper.createBitmapUtil(context);
	}

	public int getCount() {
		// A null list gives zero rows, so getView is never asked for one.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_cook_xuan_greedd_item, parent, false);
		}
		CookGreedItem item = list.get(position);
		// All three views are rebound on every call because a recycled convertView may still show
		// another item's image, name and tick.
		bu.display((ImageView) convertView.findViewById(R.id.img_small), item.getImg_small());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
		((ImageView) convertView.findViewById(R.id.img_select))
				.setImageResource(item.isIsok() ? R.drawable.icon_select_p : R.drawable.icon_select);
		return convertView;
	}
}
