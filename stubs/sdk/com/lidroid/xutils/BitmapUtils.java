/*
 * Stand-in for the xUtils 2 image loader (not the maker's code): loads the image URL over HTTP
 * off the main thread, keeps the file in a disk cache under the app's cache dir, decodes it with
 * BitmapFactory and sets it on the view (or hands it to the callback) on the main thread.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Loads each image through a disk cache file named from the URL's hash and length, decodes it at
 * full size with no memory cache, and reports only completed or failed, never the callback's start
 * or loading steps.
 */
public class BitmapUtils {
	private final Context context;
	private final File cacheDir;

	public BitmapUtils(Context context) {
		this(context, new File(context.getCacheDir(), "xBitmapCache").getPath());
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.cacheDir = new File(diskCachePath);
	}

	public File getBitmapFileFromDiskCache(String uri) {
		File f = cacheFile(uri);
		return f != null && f.isFile() ? f : null;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.RUNNING.incrementAndGet();
		HttpUtils.POOL.execute(new Runnable() {
			public void run() {
				// The source is judged before load runs, so an image fetched in this call is
				// reported as URI.
				final BitmapLoadFrom from = getBitmapFileFromDiskCache(uri) == null ? BitmapLoadFrom.URI : BitmapLoadFrom.DISK_CACHE;
				final Bitmap bitmap = load(uri);
				main.post(new Runnable() {
					public void run() {
						if (bitmap == null) {
							if (callBack != null) {
								callBack.onLoadFailed(container, uri, null);
							}
						} else if (callBack != null) {
							callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), from);
						} else if (container instanceof ImageView) {
							((ImageView) container).setImageBitmap(bitmap);
						} else {
							container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
				HttpUtils.RUNNING.decrementAndGet();
			}
		});
	}

	private File cacheFile(String uri) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		return new File(cacheDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
	}

	private Bitmap load(String uri) {
		File f = cacheFile(uri);
		if (f == null) {
			return null;
		}
		try {
			if (!f.isFile()) {
				cacheDir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() >= 300) {
					conn.disconnect();
					return null;
				}
				File tmp = new File(cacheDir, f.getName() + ".part");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(tmp);
				HttpUtils.copy(in, out);
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(f);
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
