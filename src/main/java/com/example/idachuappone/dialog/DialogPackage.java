/*
 * Builds a full-width list dialog at the bottom of the screen. Tapping a row moves a single
 * checkmark, and OK passes the marked package to a callback. The dialog's listeners and the inner
 * adapter share the `selected` index: row clicks write it and refresh the adapter, getView reads
 * it to show or hide img_ok, and OK reads it to pick from list.
 */
package com.example.idachuappone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.idachuappone.R;
import com.example.idachuappone.index.entity.Packages;

import java.util.List;

/**
 * Package picker: one row per package, the first one chosen at the start; OK hands the chosen
 * package to the caller, which dismisses the dialog.
 */
public class DialogPackage {
	private List<Packages> list;
	private Context context;
	/**
	 * Index into list, shared by the row-click listener, the OK button and getView. Nothing resets
	 * it, so it carries over if showPackageDialog is called again on the same instance.
	 */
	private int selected = 0;

	public interface CallBack {
		void btnOk(Packages packages);
	}

	public DialogPackage(List<Packages> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * addPrice is shown unchanged in tv_add_price. The dialog is returned without being shown.
	 */
	public Dialog showPackageDialog(Context ctx, String addPrice, final CallBack callBack) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_packages, null);
		((TextView) view.findViewById(R.id.tv_add_price)).setText(addPrice);
		ListView picker = (ListView) view.findViewById(R.id.picker_packages);
		final PackageAdapter adapter = new PackageAdapter();
		picker.setAdapter(adapter);
		picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selected = position;
				// Redraws the visible rows so the old row's checkmark hides and the new one shows.
				adapter.notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.btn_packages_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops list.get from running when list is null or empty. In that case OK does
				// nothing and the dialog stays open.
				if (adapter.getCount() > 0) {
					callBack.btnOk(list.get(selected));
				}
			}
		});
		// Bottom gravity with a MATCH_PARENT width and a WRAP_CONTENT height makes a full-width
		// sheet at the bottom of the screen, sized to its content.
		Dialog dialog = new Dialog(ctx, R.style.packages);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private class PackageAdapter extends BaseAdapter {
		public int getCount() {
			// A null list counts as zero rows, which the OK guard relies on.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with parent and false keeps the row's layout params without attaching
				// the row to the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_package, parent, false);
			}
			// The price shows as, for example, "58元", and is blank when the price string is
			// exactly "0".
			Packages p = list.get(position);
			String name = p.getName();
			// Name "A" with description "B" becomes "A(B)". A null or empty description leaves
			// just "A".
			if (p.getDescription() != null && p.getDescription().length() > 0) {
				name = name + "(" + p.getDescription() + ")";
			}
			((TextView) convertView.findViewById(R.id.name)).setText(name);
			((TextView) convertView.findViewById(R.id.price)).setText("0".equals(p.getPrice()) ? "" : p.getPrice() + "元");
			// INVISIBLE rather than GONE keeps the icon's space, so row widths don't shift when
			// the selection moves.
			convertView.findViewById(R.id.img_ok).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
