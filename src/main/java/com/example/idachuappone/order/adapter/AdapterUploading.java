/*
 * Binds the comment form's photo grid from the list given to setList. A null entry shows
 * SubmitCommentActivity.bimap as the add cell, and other entries are decoded as thumbnails on
 * every bind, without caching.
 */
package com.example.idachuappone.order.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.idachuappone.R;
import com.example.idachuappone.order.activity.SubmitCommentActivity;

import java.util.List;

/**
 * Photo cells of the comment form: a local image path per cell, a null entry is the add cell.
 */
public class AdapterUploading extends BaseAdapter {
	private static final int THUMB = 200;
	private Context context;
	private List<String> list;

	public AdapterUploading(Context context) {
		this.context = context;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public int getCount() {
		// With no list yet, the grid is empty.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_uploading_img, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_item);
		String path = list.get(position);
		if (path == null) {
			img.setImageBitmap(SubmitCommentActivity.bimap);
		} else {
			img.setImageBitmap(thumbnail(path));
		}
		return convertView;
	}

	// 按缩略图大小抽样解码
	private static Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least THUMB. For 1600x1200 it stops
		// at 4, giving 400x300, because 1600/8 by 1200/8 is 200x150. Without a readable size the
		// loop never runs and the sample stays 1.
		while (options.outWidth / (sample * 2) >= THUMB && options.outHeight / (sample * 2) >= THUMB) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
