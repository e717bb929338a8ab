package com.example.idachuappone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge. Hosts that set their own chrome client use
 * the inner WebChromeClient so the bar keeps following the page progress.
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// This is 3 dp in pixels; density 2.0 gives 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView's own LayoutParams, with x and y set to 0, pin the bar to the top-left corner.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		// A host that installs a plain chrome client stops the bar from updating.
		setWebChromeClient(new WebChromeClient());
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and reappears for any lower value, so a reload shows it again.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
