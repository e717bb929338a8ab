/*
 * Previews one chosen comment photo from Bimp.drr at the intent's index. Confirming removes the
 * photo and sets AppShareData.isRefreshImageUpload; back just closes.
 */
package com.example.idachuappone.order.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.order.entity.Bimp;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Utils;

/**
 * 查看一张已选的评论图片，可删除；删除后评论页重新整理并上传图片
 */
public class MyOrderImageDeleteActivity extends BaseActivity implements View.OnClickListener {
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_image_delete);
		// Must be a valid position in Bimp.drr; defaults to 0.
		index = getIntent().getIntExtra("index", 0);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText((index + 1) + "/" + Bimp.drr.size());
		String path = Bimp.drr.get(index);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Samples by width against the screen: a 3000 px wide photo on a 1080 px screen gives 2,
		// and narrower photos give 0, clamped to 1. The inner max avoids dividing by zero.
		opts.inSampleSize = Math.max(1, opts.outWidth / Math.max(1, Utils.getScreenWidth(this)));
		opts.inJustDecodeBounds = false;
		((ImageView) findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeFile(path, opts));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			Bimp.drr.remove(index);
			AppShareData.isRefreshImageUpload = true;
		}
		finish();
	}
}
