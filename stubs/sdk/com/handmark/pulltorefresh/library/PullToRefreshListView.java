/*
 * Stand-in for the pull-to-refresh library's list (not the maker's code): a real ListView whose
 * first row holds the pull-down label (so item positions start at 1) and whose footer is the pull-up label.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView.addHeaderView(header.frame, null, false);
		refreshableView.addFooterView(footer.frame, null, false);
	}

	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	protected boolean isReadyForPullStart() {
		return refreshableView.getFirstVisiblePosition() == 0;
	}

	protected boolean isReadyForPullEnd() {
		return refreshableView.getCount() == 0 || refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
