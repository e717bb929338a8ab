/*
 * Robolectric records startActivity without launching anything, so waitForStart polls the
 * application's queue of started intents and the test builds each next activity from that intent
 * itself. settle pumps the Harness between steps so requests can finish, and shot renders a
 * window's decor view to a PNG. The guide branch runs only if LoadingActivity asks for
 * FristActivity within 3 seconds. After that, LoadingActivity is built a second time for the
 * splash path.
 */
package com.example.idachuappone;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (not a test: kept out of the normal run; `mvn test -Dtest=AppLauncher`). Starts the
 * backend stand-in, gives the device a location in Beijing, launches LoadingActivity as the
 * launcher does and follows the app through the guide (first run) and the splash (second run) to
 * MainTWo, writing a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * This path is relative to the working directory. It is created in start before any shot
	 * writes to it.
	 */
	private final File screens = new File("target/screens");
	private Application app;

	@Test
	@Config(shadows = Harness.CityGeocoder.class)
	public void start() throws Exception {
		Harness.start();
		app = RuntimeEnvironment.getApplication();
		screens.mkdirs();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		// The fix is stamped with the current time so it is recent. setLastKnownLocation makes it
		// what getLastKnownLocation returns for GPS.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The position and the geocoder's city are both in place before LoadingActivity is built.
		Harness.CityGeocoder.city = "北京市";

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		Intent next = waitForStart(FristActivity.class, 3000);
		if (next != null) {
			Activity guide = Robolectric.buildActivity(FristActivity.class, next).setup().get();
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			// Passing false switches the page at once, with no scroll animation.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			settle(500);
			shot(guide, "01-guide");
			// find returns null when no TextView carries this exact text, and this call would then
			// throw a NullPointerException.
			find(guide.getWindow().getDecorView(), "立即体验").performClick();
			showMain(waitForStart(MainTWo.class, 3000), "02-main-first-run");
		}
		// A new LoadingActivity is built from the same launcher intent. The 1.5 seconds of
		// settling let the splash draw before the shot.
		loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		settle(1500);
		shot(loading, "03-splash");
		showMain(waitForStart(MainTWo.class, 8000), "04-main");
	}

	private void showMain(Intent intent, String name) throws Exception {
		// A null intent means the wait timed out. The run prints a note and goes on instead of
		// failing.
		if (intent == null) {
			System.out.println("AppLauncher: MainTWo was not reached");
			return;
		}
		Activity main = Robolectric.buildActivity(MainTWo.class, intent).setup().get();
		settle(4000);
		shot(main, name);
		System.out.println("AppLauncher: reached " + main.getClass().getSimpleName() + ", city "
				+ com.example.idachuappone.utils.AppShareData.cityName + " (id " + com.example.idachuappone.utils.AppShareData.city_id + ")");
	}

	private Intent waitForStart(Class<?> cls, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// This runs the main-looper work that is due, so callbacks can queue the next screen's
			// intent.
			shadowOf(Looper.getMainLooper()).idle();
			Intent i;
			// The whole queue is drained. Intents for other classes are read and dropped, not kept
			// for later calls.
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					System.out.println("AppLauncher: started " + cls.getSimpleName());
					return i;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Harness.settle runs at least once for any positive duration, then every 100 ms until the
		// deadline passes.
		while (System.currentTimeMillis() < end) {
			Harness.settle();
			Thread.sleep(100);
		}
	}

	private void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, which a view that was never laid out would
		// give, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 is ignored. A shot with the same name overwrites
		// the earlier file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("AppLauncher: " + activity.getClass().getSimpleName() + " -> " + file);
	}

	/**
	 * The search is depth-first in child order and returns the first exact match. Buttons are
	 * TextViews, so their labels match too.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
