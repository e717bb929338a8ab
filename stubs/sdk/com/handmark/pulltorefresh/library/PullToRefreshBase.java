/*
 * Stand-in for the pull-to-refresh library (not the maker's code): wraps a refreshable view with a
 * loading label; a pull down at the top or a pull up at the end calls the refresh listener, and
 * onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Starts a refresh when a touch on the wrapped view ends more than 100 pixels lower at the top or
 * higher at the end, shows only the refreshing label, and stays refreshing until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public class LoadingLayout {
		final TextView label;
		final android.widget.FrameLayout frame;
		String pull = "下拉刷新", refreshing = "正在刷新...", release = "松开刷新";

		LoadingLayout(Context context) {
			label = new TextView(context);
			label.setGravity(android.view.Gravity.CENTER);
			label.setPadding(0, 16, 0, 16);
			label.setVisibility(View.GONE);
			frame = new android.widget.FrameLayout(context);
			frame.addView(label);
		}

		public void setPullLabel(CharSequence text) {
			pull = String.valueOf(text);
		}

		public void setRefreshingLabel(CharSequence text) {
			refreshing = String.valueOf(text);
		}

		public void setReleaseLabel(CharSequence text) {
			release = String.valueOf(text);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			label.setContentDescription(text);
		}
	}

	protected final T refreshableView;
	protected final LoadingLayout header;
	protected final LoadingLayout footer;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float dy = event.getY() - downY;
					if (dy > 100 && isReadyForPullStart()) {
						startRefresh(true);
					} else if (dy < -100 && isReadyForPullEnd()) {
						startRefresh(false);
					}
				}
				return false;
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Unlike the library, which gives a proxy over both layouts when both flags are true, this
	 * returns only the header then.
	 */
	public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? header : footer;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	void startRefresh(boolean fromStart) {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		LoadingLayout layout = fromStart ? header : footer;
		layout.label.setText(layout.refreshing);
		layout.label.setVisibility(View.VISIBLE);
		if (fromStart) {
			listener.onPullDownToRefresh(this);
		} else {
			listener.onPullUpToRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.label.setVisibility(View.GONE);
		footer.label.setVisibility(View.GONE);
	}
}
