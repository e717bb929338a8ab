/*
 * Grid of a feast's thumbnails from the "list" extra. Tapping one opens
 * FamilyFeastTwoImageVpActivity with the same list, starting at that position. The grid shows
 * getImg_small, while the pager shows getImg.
 */
package com.example.idachuappone.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.index.entity.FamilyFeastImgs;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 家宴全部图片
 */
public class FamilyFeastTwoMenuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private List<FamilyFeastImgs> list;
	private BitmapUtils bu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_feast_two_menu);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		// A missing extra leaves list null, and the adapter then reports zero cells.
		list = (List<FamilyFeastImgs>) getIntent().getSerializableExtra("list");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		GridView mgv_menu_list = (GridView) findViewById(R.id.mgv_menu_list);
		mgv_menu_list.setAdapter(new ImgsAdapter());
		mgv_menu_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FamilyFeastTwoImageVpActivity.class);
		// The cast selects the putExtra(String, Serializable) overload; the list arrived through
		// getSerializableExtra.
		intent.putExtra("list", (Serializable) list);
		intent.putExtra("index", position);
		startActivity(intent);
	}

	private class ImgsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Casting convertView works because this adapter only ever creates ImageViews.
			ImageView img = (ImageView) view;
			if (img == null) {
				img = new ImageView(FamilyFeastTwoMenuActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cells are a fixed 110dp tall, converted to pixels by Utils.dip2px. GridView
				// children need AbsListView.LayoutParams.
				img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(FamilyFeastTwoMenuActivity.this, 110)));
			}
			bu.display(img, list.get(position).getImg_small());
			return img;
		}
	}
}
