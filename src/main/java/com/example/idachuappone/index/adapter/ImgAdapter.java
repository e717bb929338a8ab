/*
 * Feeds a Gallery carousel that scrolls without end through a list of image URLs. getCount reports
 * Integer.MAX_VALUE for any non-empty list, and getItem and getView reduce each position modulo
 * the list size. For example, with 3 images, position 7 shows image 7 % 3 = 1.
 */
package com.example.idachuappone.index.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.idachuappone.R;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * Endless carousel adapter: positions run on past the list and wrap to position % size.
 */
public class ImgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> imgs;
	private BitmapUtils bu;

	public ImgAdapter(Context context, ArrayList<String> imgs) {
		this.context = context;
		this.imgs = imgs;
		bu = BitmapUtilHelper.createBitmapUtil(context);
	}

	public int getCount() {
		// Returns zero for a null or empty list, so the modulo in getItem and getView is never
		// reached with a size of zero.
		return imgs == null || imgs.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return imgs.get(position % imgs.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Scale type, layout params and the placeholder are set only on new views; a recycled view
		// is not reset to the placeholder before display loads the next URL.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			imageView.setImageResource(R.drawable.index_top_no);
		}
		bu.display(imageView, imgs.get(position % imgs.size()));
		return imageView;
	}
}
