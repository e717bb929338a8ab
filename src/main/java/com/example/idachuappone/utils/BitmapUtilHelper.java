/*
 * Provides one shared image loader for the app and a helper that crops a bitmap to a circle.
 */
package com.example.idachuappone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lidroid.xutils.BitmapUtils;

public class BitmapUtilHelper {
	/**
	 * Created lazily, once per process, and built on the application context so it does not hold
	 * on to an activity.
	 */
	private static BitmapUtils bitmapUtils;

	/** 全局共用的图片加载器 */
	public static synchronized BitmapUtils createBitmapUtil(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext(), FileUtil.getCacheDir().getPath());
		}
		return bitmapUtils;
	}

	/** 居中裁成直径 2*radius 的圆形图片(头像) */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
		// A null bitmap or a radius of zero or less returns the input unchanged.
		if (bmp == null || radius <= 0) {
			return bmp;
		}
		int diameter = radius * 2;
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		// Takes the centered square; for example, a 200x120 bitmap gives side 120 at x 40, y 0,
		// which is then scaled to 60x60 for radius 30.
		Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
		Bitmap scaled = Bitmap.createScaledBitmap(square, diameter, diameter, true);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The circle is drawn first as a mask. With SRC_IN, only the image pixels inside it are
		// kept, and ARGB_8888 leaves the corners transparent.
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, 0, 0, paint);
		return output;
	}
}
