/*
 * Loads the cuisine tag list from Constant.BREED_TAGS and shows the names in a ListView; tapping a
 * row opens CookSearchBreedActivity with that tag's id and name. checkNet runs when the view is
 * created and again whenever the no-network panel is tapped. It shows the panel when offline or
 * when the request fails, and otherwise shows a loading dialog until the answer arrives. The
 * adapter and the click handler both read listTags, so list positions map straight to tags.
 */
package com.example.idachuappone.cook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.example.idachuappone.cook.activity.CookSearchBreedActivity;
import com.example.idachuappone.cook.entity.Tags;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找大厨：厨师流派标签，点击进入按标签找厨师
 */
public class CookFragTwo extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Visible when there is no connection or the request failed; tapping it retries the load.
	 */
	private LinearLayout ll_no_network;
	/**
	 * After a successful load, index 0 is the added "全部" entry.
	 */
	private List<Tags> listTags = new ArrayList<Tags>();
	private BreedAdapter adapter;
	private CusProSmallBgDialog dialogLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cook_two, null);
		ll_no_network = (LinearLayout) view.findViewById(R.id.ll_no_network);
		ll_no_network.setOnClickListener(this);
		ListView lv_breed = (ListView) view.findViewById(R.id.lv_breed);
		adapter = new BreedAdapter();
		lv_breed.setAdapter(adapter);
		lv_breed.setOnItemClickListener(this);
		dialogLoading = new CusProSmallBgDialog(getActivity());
		checkNet();
		return view;
	}

	private void checkNet() {
		// When offline, the retry panel is shown and no request is made; the loading dialog is not
		// shown on this path.
		if (!CheckUtil.checkNet(getActivity())) {
			ll_no_network.setVisibility(View.VISIBLE);
			return;
		}
		ll_no_network.setVisibility(View.GONE);
		dialogLoading.show();
		NetUtil.get(getActivity(), Constant.BREED_TAGS, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialogLoading.dismiss();
				// Any exception while parsing ends in the generic app_error toast, and the list
				// keeps its previous contents.
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					// Only a code equal to Constant.RESULT_OK refills the list; any other code
					// shows the server's error text and leaves the old tags in place.
					if (json.getInt("code") == Constant.RESULT_OK) {
						JSONArray array = json.getJSONArray("data");
						listTags.clear();
						// An empty-id "全部" row goes first, so the server's tags start at position
						// 1; two tags give three rows.
						listTags.add(new Tags("", "全部", ""));
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							listTags.add(new Tags(o.optString("id"), o.optString("name"), o.optString("icon")));
						}
						adapter.notifyDataSetChanged();
					} else {
						MainToast.show(getActivity(), json.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MainToast.show(getActivity(), getResources().getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialogLoading.dismiss();
				// A failed request is shown the same way as being offline, so the user can tap the
				// panel to retry.
				ll_no_network.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_no_network) {
			checkNet();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), CookSearchBreedActivity.class);
		// position indexes listTags directly because the adapter shows that list in order; the
		// "全部" row sends an empty tag_id.
		intent.putExtra("tag_id", listTags.get(position).getId());
		intent.putExtra("title", listTags.get(position).getName());
		startActivity(intent);
	}

	private class BreedAdapter extends BaseAdapter {
		public int getCount() {
			return listTags.size();
		}

		public Object getItem(int position) {
			return listTags.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and only the name text is rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_breed_item, null);
			}
			((TextView) convertView.findViewById(R.id.tv_breed_name)).setText(listTags.get(position).getName());
			return convertView;
		}
	}
}
