/* Stand-in for the spinnerwheel library's text adapter (not the maker's code): one text row per item. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes one text row per item, a bare TextView when no item resource is set; unlike the library,
 * getItem never returns null for an index outside the items.
 */
public abstract class AbstractWheelTextAdapter {
	public static final int NO_RESOURCE = 0;
	protected final Context context;
	private int itemResource;
	private int itemTextResource;
	private Typeface typeface;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, NO_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = itemResource == NO_RESOURCE ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView text = itemTextResource == NO_RESOURCE ? (view instanceof TextView ? (TextView) view : null)
				: (TextView) view.findViewById(itemTextResource);
		if (text != null) {
			text.setText(getItemText(index));
			if (typeface != null) {
				text.setTypeface(typeface);
			}
		}
		return view;
	}
}
