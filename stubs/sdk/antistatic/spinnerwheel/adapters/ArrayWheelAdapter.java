/* Stand-in for the spinnerwheel library's array adapter (not the maker's code). */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	protected CharSequence getItemText(int index) {
		return index >= 0 && index < getItemsCount() && items[index] != null ? items[index].toString() : null;
	}
}
