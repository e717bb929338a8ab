/*
 * Lets the user pick up to MAX comment photos across phone albums. The album list arrives through
 * the intent, and grid taps toggle a working copy of Bimp.drr. Only the confirm button writes the
 * copy back and returns RESULT_OK. Tapping the title shows or hides the album list. Choosing an
 * album swaps the grid's source but keeps the selection, since the selection stores file paths.
 * showSelected is the single refresh point for the title, the counter and the grid.
 */
package com.example.idachuappone.order.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.order.entity.Bimp;
import com.example.idachuappone.order.entity.ImageBucket;
import com.example.idachuappone.utils.MainToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册里选择评论图片（连同已选的最多10张），完成后写入Bimp.drr
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Caps the whole selection, including paths already in Bimp.drr when the screen opens.
	 */
	public static final int MAX = 10;
	private List<ImageBucket> listBuckets;
	private ImageBucket bucket;
	private List<String> selected;
	/**
	 * Decoded thumbnails keyed by path, shared by grid cells and album rows; only successful
	 * decodes are stored, so a failing file is decoded again on each bind.
	 */
	private Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	private TextView tv_title;
	private Button btn_ok;
	private ListView lv_buckets;
	private BaseAdapter gridAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		listBuckets = (List<ImageBucket>) getIntent().getSerializableExtra("listBuckets");
		// listBuckets must be non-empty; index defaults to the first album.
		bucket = listBuckets.get(getIntent().getIntExtra("index", 0));
		// A copy, so leaving with back leaves Bimp.drr as it was.
		selected = new ArrayList<String>(Bimp.drr);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridAdapter = new GridAdapter();
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = bucket.imageList.get(position);
				// Tapping a chosen photo removes it; a new one is refused with a toast once MAX
				// paths are held, e.g. the 11th tap when 10 are chosen.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= MAX) {
					MainToast.show(ImageGridActivity.this, "最多只能选择" + MAX + "张图片", Toast.LENGTH_SHORT);
				} else {
					selected.add(path);
				}
				showSelected();
			}
		});
		lv_buckets = (ListView) findViewById(R.id.listView1);
		lv_buckets.setAdapter(new BucketAdapter());
		lv_buckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bucket = listBuckets.get(position);
				lv_buckets.setVisibility(View.GONE);
				showSelected();
			}
		});
		showSelected();
	}

	private void showSelected() {
		tv_title.setText(bucket.bucketName);
		btn_ok.setText("完成(" + selected.size() + "/" + MAX + ")");
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_title:
			lv_buckets.setVisibility(lv_buckets.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_ok:
			// Replaces rather than appends, so deselected paths drop out of the shared list.
			Bimp.drr.clear();
			Bimp.drr.addAll(selected);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/** 缩小解码的小图，按路径缓存 */
	private Bitmap thumb(String path) {
		Bitmap bitmap = thumbs.get(path);
		if (bitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Samples so the longer side lands near 200 px. A 4000x3000 image gives 4000/200 = 20,
			// while anything under 400 px on its longer side gives 0, clamped to 1.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 200);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap != null) {
				thumbs.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(ImageGridActivity.this, R.layout.simple_image_grid, null);
			}
			String path = bucket.imageList.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumb(path));
			((ImageView) convertView.findViewById(R.id.isselected)).setImageResource(selected.contains(path)
					? R.drawable.album_image_yes : R.drawable.album_image_no);
			return convertView;
		}
	}

	private class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listBuckets.size();
		}

		@Override
		public Object getItem(int position) {
			return listBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(ImageGridActivity.this, R.layout.simple_image_bucket, null);
			}
			// An album row shows its first image, or no image when the album is empty.
			ImageBucket item = listBuckets.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(
					item.imageList.size() > 0 ? thumb(item.imageList.get(0)) : null);
			((TextView) convertView.findViewById(R.id.name)).setText(item.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(item.count + "张");
			return convertView;
		}
	}
}
