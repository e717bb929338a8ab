/*
 * A Gallery whose fling moves exactly one item, by turning the gesture into a left or right key
 * press.
 */
package com.example.idachuappone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Carousel gallery that moves one image per fling.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 每次滑动只翻一张
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true consumes the fling, so the Gallery's own momentum scroll does not run.
		return true;
	}
}
