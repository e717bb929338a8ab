/*
 * Adapter for a cook's Recipe list. setList swaps the list reference, and each row shows the
 * recipe's small image through BitmapUtils and its name. setList does not notify the list view, so
 * the caller calls notifyDataSetChanged after it.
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
import com.example.idachuappone.cook.entity.Recipe;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The cook's dishes on the detail page: image and name.
 */
public class CookGreedImageAdapter extends BaseAdapter {
	private Context context;
	private BitmapUtils bu;
	private List<Recipe> list;

	public CookGreedImageAdapter(Context context) {
		this.context = context;
		bu = BitmapUtilHelper.createBitmapUtil(context);
	}

	public void setList(List<Recipe> list) {
		this.list = list;
	}

	public int getCount() {
		// Before setList, or after setList(null), there are no rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_cook_greed_image_item, parent, false);
		}
		// Rows are inflated once and then recycled; the image and name are rebound on each call.
		Recipe recipe = list.get(position);
		bu.display((ImageView) convertView.findViewById(R.id.img_small), recipe.getImg_small());
		((TextView) convertView.findViewById(R.id.tv_num_greed)).setText(recipe.getName());
		return convertView;
	}
}
