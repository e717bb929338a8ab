/*
 * Binds one thumbnail for each image of a comment, using the BitmapUtils passed to the
 * constructor. A tap opens FamilyFeastTwoImageVpActivity with the whole list, the tapped index and
 * the title. Until setList is called, getCount is zero; title is sent as set, or as null if
 * setTitle was never called.
 */
package com.example.idachuappone.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.idachuappone.R;
import com.example.idachuappone.index.activity.FamilyFeastTwoImageVpActivity;
import com.example.idachuappone.index.entity.FamilyFeastImgs;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Thumbnails of one comment; a tap opens the images full size at that one.
 */
public class CommentImgAdapter extends BaseAdapter {
	private Context context;
	private BitmapUtils bu;
	private List<FamilyFeastImgs> list;
	private String title;

	public CommentImgAdapter(Context context, BitmapUtils bu) {
		this.context = context;
		this.bu = bu;
	}

	public void setList(List<FamilyFeastImgs> list) {
		this.list = list;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_comment_img_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_item);
		bu.display(img, list.get(position).getImg_small());
		// A new listener is attached on every bind, so a recycled view opens at its current
		// position and not at the one it was first created for.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FamilyFeastTwoImageVpActivity.class);
				// The cast needs a Serializable list, such as the ArrayList that Comment.parseJson
				// builds.
				intent.putExtra("list", (Serializable) list);
				intent.putExtra("index", position);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
