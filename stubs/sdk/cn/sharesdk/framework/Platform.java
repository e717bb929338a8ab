/*
 * Plain stand-in for a ShareSDK platform (not the maker's code). No social client is installed on
 * this machine, so share() reports onError with a Throwable that says so; only a test's own call
 * (setTestComplete(true)) makes it report onComplete.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private static boolean testComplete;
	private PlatformActionListener listener;

	public static void setTestComplete(boolean complete) {
		testComplete = complete;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final boolean complete = testComplete;
		// The listener runs on the main thread here; ShareSDK calls it off the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (complete) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(Platform.this, ACTION_SHARE, new Throwable(getName() + " client is not installed"));
				}
			}
		});
	}

	public static class ShareParams extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public void setTitle(String title) {
			put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}

		public void setImageData(android.graphics.Bitmap imageData) {
			put("imageData", imageData);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setSite(String site) {
			put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}
