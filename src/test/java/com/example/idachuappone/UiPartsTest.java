/*
 * Checks RefreshListView's load-more footer against a fixed-count adapter on a BaseActivity. An
 * idle scroll that reaches the end calls onLoadMoring once and shows the loading row.
 * hideFooterView(true) brings the add button back for a manual load, and hideFooterView(false)
 * shows the no-data image and ends further loads.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.idachuappone.ui.OnRefreshListener;
import com.example.idachuappone.ui.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared load-more list. */
@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {
	private BaseActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void refreshListViewLoadsMoreUntilNoMoreData() {
		final int[] loads = { 0 };
		RefreshListView lv = new RefreshListView(activity, null);
		lv.setAdapter(rows(3));
		lv.setOnRefreshListener(new OnRefreshListener() {
			public void onLoadMoring() {
				loads[0]++;
			}
		});
		// The list wraps the adapter in a HeaderViewListAdapter with the footer after the 3 rows,
		// so position 3 is the footer.
		View footer = ((HeaderViewListAdapter) lv.getAdapter()).getView(3, null, lv);
		View btnAdd = footer.findViewById(R.id.btn_add);

		// First visible 0, 4 visible, 4 in total: the footer is on screen, so the idle state that
		// follows starts a load.
		lv.onScroll(lv, 0, 4, 4);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.ll_add_data).getVisibility());
		assertEquals(View.GONE, btnAdd.getVisibility());
		// While a load is running, neither another idle scroll nor a tap on the hidden add button
		// starts a second load; the count stays 1.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		btnAdd.performClick();
		assertEquals(1, loads[0]);

		lv.hideFooterView(true);
		assertEquals(View.VISIBLE, btnAdd.getVisibility());
		// Two taps give one load, since the first tap puts the list back into loading.
		btnAdd.performClick();
		btnAdd.performClick();
		assertEquals(2, loads[0]);

		lv.hideFooterView(false);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.img_none_data).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.ll_add_data).getVisibility());
		// Once there is no more data, scrolling starts no load; the count stays 2.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(2, loads[0]);
	}

	private BaseAdapter rows(final int count) {
		return new BaseAdapter() {
			public int getCount() {
				return count;
			}

			public Object getItem(int i) {
				return i;
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View v, ViewGroup p) {
				TextView row = new TextView(activity);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
				return row;
			}
		};
	}
}
