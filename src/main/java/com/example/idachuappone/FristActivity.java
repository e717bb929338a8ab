/*
 * Guide pages shown in a ViewPager. GuideAdapter builds each page from the imgs drawables, and
 * only the last page carries a button that calls goMain. goMain stores the intent's "version"
 * extra through PrefUtil, opens MainTWo and finishes this screen, so Back does not return to the
 * guide.
 */
package com.example.idachuappone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.idachuappone.utils.PrefUtil;

/**
 * 引导页：首次安装或升级后显示，最后一页进入主页
 */
public class FristActivity extends BaseActivity {

	/**
	 * One page per drawable, in swipe order; the last entry's page gets the button.
	 */
	private int[] imgs = { R.drawable.frist_1, R.drawable.frist_2, R.drawable.frist_3, R.drawable.frist_4 };
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frist);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideAdapter());
	}

	/** 记录已看过引导的版本，下次启动不再显示 */
	private void goMain() {
		// A missing "version" extra stores 0.
		PrefUtil.getInstance(this).setVersion(getIntent().getIntExtra("version", 0));
		startActivity(new Intent(this, MainTWo.class));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a FrameLayout so the button can sit on top of the full-size image.
			FrameLayout page = new FrameLayout(FristActivity.this);
			ImageView img = new ImageView(FristActivity.this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageResource(imgs[position]);
			page.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Only the final page gets the enter button, e.g. position 3 of 4.
			if (position == imgs.length - 1) {
				Button btn = new Button(FristActivity.this);
				btn.setBackgroundResource(R.drawable.frist_btn_03);
				btn.setText("立即体验");
				btn.setTextColor(0xffffffff);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// Raw pixels rather than dp, so the gap changes with screen density.
				lp.bottomMargin = 80;
				page.addView(btn, lp);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goMain();
					}
				});
			}
			// instantiateItem must add the page itself and return it; isViewFromObject then
			// matches it by identity, and destroyItem removes that same object.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
