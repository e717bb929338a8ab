/*
 * Lets the user pick extra dishes from a cook's recipe list on top of a chosen package, then
 * passes the choice to CookPromptlyActivity. onCreate reads the cook result, package and time
 * string from the intent. initView then binds the widgets, and initData builds one list item per
 * recipe for the adapter. Each tap on a row toggles that item's flag, and enough recounts the
 * flags to drive the counter, the banner price and the extra-dish label. Leaving or skipping with
 * any dish selected first asks the user to confirm discarding the choice.
 */
package com.example.idachuappone.cook.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.adapter.AdapterCookXuanGreed;
import com.example.idachuappone.cook.entity.CookGreedItem;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Recipe;
import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.ui.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CookXuanGreedActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btn_back;
	private Button btn_index;
	private MyListView mlv_main;
	private LinearLayout ll_ok;
	private TextView tv_package_name;
	private TextView tv_greed_jia;
	private TextView fl_count, tv_count;
	/**
	 * Number of flagged items, set only from the return value of enough. Back and skip check it: a
	 * non-zero value makes them ask before discarding.
	 */
	private int selectedCount;
	/**
	 * Dish count of the chosen package. enough compares the selection against it to pick the
	 * banner text.
	 */
	private int recipe_num;

	private List<CookGreedItem> listCookGreedItems;
	private CookResult cookResult;
	private AdapterCookXuanGreed adapterCookXuanGreed;
	private String detailTimeFormat;
	/**
	 * Built only when the confirm area is tapped. It holds the same item objects as
	 * listCookGreedItems, in list order.
	 */
	private List<CookGreedItem> listXuanOk;
	private Packages packagesub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_xuan_greed);
		// The intent must carry extras with these keys. Otherwise the unboxing or the later
		// packagesub calls fail here.
		cookResult = (CookResult) getIntent().getExtras().getSerializable(
				"cookDetail");
		packagesub = (Packages) getIntent().getExtras()
				.getSerializable("packagesub");
		// A non-null recipe_num must be a plain integer string, or parseInt throws and onCreate
		// fails. Without one, the package counts as six dishes.
		if (packagesub.getRecipe_num() != null) {
			recipe_num = Integer.parseInt(packagesub.getRecipe_num());
		} else {
			recipe_num = 6;
		}

		detailTimeFormat = getIntent().getExtras().getString("detailTimeFormat");
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initData() {
		tv_package_name.setText(packagesub.getName() + "\n"
				+ packagesub.getPrice() + "元");
		listCookGreedItems = new ArrayList<CookGreedItem>();
		for (int i = 0; i < cookResult.getRecipe().size(); i++) {

			Recipe recipe = cookResult.getRecipe().get(i);
			// Every dish starts unselected, so selectedCount starts at 0 and matches the list.
			CookGreedItem cookGreedItem = new CookGreedItem(recipe.getId(),
					recipe.getImg_small(), recipe.getName(), "95", false);
			listCookGreedItems.add(cookGreedItem);
		}
		adapterCookXuanGreed = new AdapterCookXuanGreed(CookXuanGreedActivity.this,listCookGreedItems);
		mlv_main.setAdapter(adapterCookXuanGreed);
		// Extra-dish price label. enough later shows or hides it depending on the count.
		tv_greed_jia.setText("加菜\n" + cookResult.getPer_recipe_price() + "元");

	}

	private void initView() {
		tv_count = (TextView) findViewById(R.id.tv_count);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_index = (Button) findViewById(R.id.btn_index);
		btn_index.setOnClickListener(this);
		mlv_main = (MyListView) findViewById(R.id.mlv_main);
		mlv_main.setOnItemClickListener(this);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		ll_ok.setOnClickListener(this);
		tv_package_name = (TextView) findViewById(R.id.tv_package_name);
		tv_greed_jia = (TextView) findViewById(R.id.tv_greed_jia);
		fl_count = (TextView) findViewById(R.id.fl_count);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Once eight are chosen, only deselecting is allowed. Tapping a selected item still
		// toggles it off, while tapping an unselected one shows the toast and changes nothing.
		if (selectedCount >= 8 && !listCookGreedItems.get(position).isIsok()) {
			Toast.makeText(CookXuanGreedActivity.this, "最多选择八个菜哦", Toast.LENGTH_SHORT).show();
		} else {

			if (listCookGreedItems.get(position).isIsok()) {
				listCookGreedItems.get(position).setIsok(false);
			} else {
				listCookGreedItems.get(position).setIsok(true);
			}
			// selectedCount is recomputed from every item's flag rather than adjusted by one. It therefore
			// cannot drift from the list, and the banner and counter are refreshed on every tap.
			selectedCount = enough(listCookGreedItems);
		}

	}

	@Override
	public void onClick(View v) {
		Bundle bundlepro;
		Intent intentpro;
		switch (v.getId()) {
		case R.id.btn_back:
			if (selectedCount!=0) {
				alertDialogFinish(CookXuanGreedActivity.this);
			}else{
				finish();
			}
			break;
		case R.id.btn_index:
			MobclickAgent.onEvent(CookXuanGreedActivity.this, "KITCHENER-RECIPE-OK");
			// With nothing selected, the next screen opens directly with no listXuanOk or
			// recipe_num extras. With a selection, the dialog decides.
			if (selectedCount != 0) {
				alertDialog(CookXuanGreedActivity.this);
			} else {
				intentpro = new Intent(CookXuanGreedActivity.this,
						CookPromptlyActivity.class);
				bundlepro = new Bundle();
				bundlepro.putSerializable("cookDetail", cookResult);
				bundlepro.putString("detailTimeFormat", detailTimeFormat);
				bundlepro.putSerializable("packagesub", packagesub);
				intentpro.putExtras(bundlepro);
				startActivity(intentpro);
			}

			break;
		case R.id.ll_ok:
			listXuanOk = new ArrayList<CookGreedItem>();

			// Walking the list in order delivers the selected dishes in display order.
			for (int i = 0; i < listCookGreedItems.size(); i++) {
				if (listCookGreedItems.get(i).isIsok()) {
					listXuanOk.add(listCookGreedItems.get(i));

				}
			}

			MobclickAgent.onEvent(CookXuanGreedActivity.this, "KITCHENER-RECIPE-OK");
			Intent intent = new Intent(CookXuanGreedActivity.this,
					CookPromptlyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cookDetail", cookResult);
			bundle.putString("detailTimeFormat", detailTimeFormat);
			bundle.putSerializable("packagesub", packagesub);
			// enough10 is forwarded exactly as received, defaulting to false when it is absent.
			bundle.putBoolean("enough10", getIntent().getBooleanExtra("enough10", false));
			bundle.putSerializable("listXuanOk", (Serializable) listXuanOk);
			bundle.putInt("recipe_num", recipe_num);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * This counts the selected items and then updates the counter, its animations and the package
	 * banner to match. It returns the new count, which callers store in selectedCount.
	 */
	public int enough(List<CookGreedItem> listCookGreedItems) {
		int count = 0;
		for (Iterator<CookGreedItem> gouIter = listCookGreedItems.iterator(); gouIter
				.hasNext();) {
			CookGreedItem item = gouIter.next();
			if (item.isIsok()) {
				count = count + 1;
				
			}
		}

		// Both animations are reloaded on every call, so each tap replays the pulse on the counter
		// and its frame.
		Animation animation = AnimationUtils.loadAnimation(
				CookXuanGreedActivity.this, R.anim.scale);
		Animation animation2 = AnimationUtils.loadAnimation(
				CookXuanGreedActivity.this, R.anim.alpha);
		fl_count.startAnimation(animation);
		tv_count.startAnimation(animation2);
		tv_count.setText(count + "");
		// Worked with recipe_num 4: a count of 5 shows the label and the package's own price, and
		// 6 shows the price of packages index 1 and hides the label. A count of 7 shows the label
		// with that same price, and 8 shows the price of index 2 and hides the label. Counts of 4
		// or less only hide the label and leave the banner text as last set. The eight check comes
		// first, so 8 always takes index 2. getPackages must hold at least three entries with
		// integer prices, or get or parseInt throws.
		if (count == 8) {
			tv_package_name.setText("八菜\n"
					+ Integer.parseInt(cookResult.getPackages().get(2)
							.getPrice()) + "元");
			tv_greed_jia.setVisibility(View.GONE);
		} else if (count > recipe_num && count < recipe_num + 2) {
			tv_greed_jia.setVisibility(View.VISIBLE);

			tv_package_name.setText(packagesub.getName() + "\n"
					+ packagesub.getPrice() + "元");
		} else if (count == recipe_num + 2) {
			tv_package_name.setText("六菜\n"
					+ Integer.parseInt(cookResult.getPackages().get(1)
							.getPrice()) + "元");
			tv_greed_jia.setVisibility(View.GONE);
		} else if (count > recipe_num + 2 && count < recipe_num + 4) {
			tv_greed_jia.setVisibility(View.VISIBLE);
			tv_package_name.setText("六菜\n"
					+ Integer.parseInt(cookResult.getPackages().get(1)
							.getPrice()) + "元");
		} else {
			tv_greed_jia.setVisibility(View.GONE);
		}

		// Redraws the rows so the toggled flag becomes visible.
		adapterCookXuanGreed.notifyDataSetChanged();
		return count;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

private void alertDialog(Context context){
	// The positive button opens the next screen with no selection extras, the same as skipping
	// with nothing picked. This activity is not finished here.
	new AlertDialog.Builder(context).setMessage("是否放弃选菜").setPositiveButton("放弃",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					 Intent intentpro = new Intent(context,
							 CookPromptlyActivity.class);
					 Bundle bundlepro = new Bundle();
					 bundlepro.putSerializable("cookDetail", cookResult);
					 bundlepro.putString("detailTimeFormat",
					 detailTimeFormat);
					 bundlepro.putSerializable("packagesub", packagesub);
					 intentpro.putExtras(bundlepro);
					 startActivity(intentpro);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}).create().show();
}


private void alertDialogFinish(Context context){
	new AlertDialog.Builder(context).setMessage("是否放弃选菜").setPositiveButton("放弃",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing drops the in-memory selection, since nothing is saved.
					CookXuanGreedActivity.this.finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}).create().show();
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors btn_back. The method returns false for every key and never calls
		// the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectedCount!=0) {
				alertDialogFinish(CookXuanGreedActivity.this);
			}else{
				finish();
			}
		}
		return false;
	}

}
