/*
 * Stand-in for the spinnerwheel library's wheel (not the maker's code): a small working wheel that
 * shows its adapter's items around the current one, keeps and changes the current item (a tap on
 * a row scrolls to it) and calls the changed and scrolling listeners.
 */
package antistatic.spinnerwheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// An index out of range is clamped to the first or last item here; the spinnerwheel
		// library ignores it on a non-cyclic wheel.
		index = Math.max(0, Math.min(count - 1, index));
		int old = currentItem;
		currentItem = index;
		rebuild();
		if (old != index) {
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	/** Scrolls to the item as a user's fling would: scrolling started, the change, scrolling finished. */
	public void scrollTo(int index) {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingStarted(this);
		}
		setCurrentItem(index);
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View row = adapter.getItem(i, null, this);
			row.setAlpha(i == currentItem ? 1f : 0.4f);
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					scrollTo(index);
				}
			});
			addView(row);
		}
	}
}
