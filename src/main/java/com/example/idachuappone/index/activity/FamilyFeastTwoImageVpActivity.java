/*
 * Full-screen pager over the images passed in the "list" extra, opening at the "index" extra with
 * an "n/total" counter. Each page is a new FIT_CENTER ImageView, added to the pager when created
 * and removed when destroyed. The page-change listener keeps the counter in step with swipes.
 */
package com.example.idachuappone.index.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.index.entity.FamilyFeastImgs;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 家宴图片大图浏览，从 index 指定的图片开始
 */
public class FamilyFeastTwoImageVpActivity extends BaseActivity implements View.OnClickListener {

	private List<FamilyFeastImgs> list;
	private BitmapUtils bu;
	private TextView tv_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgs);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		// The caller must supply "list": the adapter copes with null, but setNumber calls
		// list.size() directly.
		list = (List<FamilyFeastImgs>) getIntent().getSerializableExtra("list");
		int index = getIntent().getIntExtra("index", 0);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		tv_number = (TextView) findViewById(R.id.tv_number);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new ImgPagerAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setNumber(position);
			}
		});
		// When index is 0 the current item doesn't change, so onPageSelected isn't called; the
		// explicit setNumber after this covers that case.
		viewpager.setCurrentItem(index);
		setNumber(index);
	}

	private void setNumber(int position) {
		// For example, position 0 of 5 images shows "1/5".
		tv_number.setText((position + 1) + "/" + list.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private class ImgPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(FamilyFeastTwoImageVpActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bu.display(img, list.get(position).getImg());
			// The image fills the pager in both directions, and FIT_CENTER scales it to fit
			// inside.
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
