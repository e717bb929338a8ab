/*
 * Lists the family-feast services. onCreate attaches FeastAdapter, which reads the list field, to
 * the ListView, then fetches Constant.FEATURE once if the network check passes. A successful
 * response clears and refills list in server order and tells the adapter to redraw. Tapping a row
 * opens FamilyFeastDetailActivity with that item's id. Without network only a toast appears and
 * the list stays empty.
 */
package com.example.idachuappone.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.index.entity.FamilyFeast;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家宴服务列表
 */
public class FamilyFeastActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mlv_main;
	/**
	 * Read by both the adapter and onItemClick, so a tapped position is also an index into this
	 * list.
	 */
	private List<FamilyFeast> list = new ArrayList<FamilyFeast>();
	private FeastAdapter adapter;
	/**
	 * One BitmapUtils instance loads every row's head image.
	 */
	private BitmapUtils bu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_feast);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		mlv_main = (ListView) findViewById(R.id.mlv_main);
		adapter = new FeastAdapter();
		mlv_main.setAdapter(adapter);
		mlv_main.setOnItemClickListener(this);
		// Without network, no request is made.
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getString(R.string.txt_network), Toast.LENGTH_SHORT);
		} else {
			initData();
		}
	}

	private void initData() {
		showDialogLoading();
		NetUtil.get(this, Constant.FEATURE, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						// getJSONArray throws if "data" is not an array. That happens before
						// list.clear, so earlier rows survive and the catch only prints the trace.
						JSONArray array = json.getJSONArray("data");
						// Clearing first makes a repeated response replace the rows instead of
						// appending to them.
						list.clear();
						// If an element fails to parse, the rows added so far stay in list but
						// notifyDataSetChanged is skipped.
						for (int i = 0; i < array.length(); i++) {
							FamilyFeast feast = new FamilyFeast();
							feast.parseJson(array.getJSONObject(i));
							list.add(feast);
						}
						adapter.notifyDataSetChanged();
					} else {
						// getString throws if "error" is absent, which sends control to the catch
						// block with no toast.
						MainToast.show(FamilyFeastActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(FamilyFeastActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FamilyFeastDetailActivity.class);
		// The ListView has no header rows, so position maps directly onto list.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
	}

	private class FeastAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Only a null convertView is inflated; recycled rows are refilled in place.
				view = View.inflate(FamilyFeastActivity.this, R.layout.simple_family_feast_item, null);
			}
			FamilyFeast feast = list.get(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(feast.getName());
			((TextView) view.findViewById(R.id.tv_slogan)).setText(feast.getSlogan());
			bu.display((ImageView) view.findViewById(R.id.img_head), feast.getHead());
			return view;
		}
	}
}
