/*
 * Lets the user pick a community by typing its name: each text change clears the list and asks
 * AddressMethod.getLocation to geocode the text. If the reply has status 0 and a result with a
 * location, the typed text itself is added as a row; otherwise the no-data panel appears. query
 * holds the latest text so replies for older input are dropped. Tapping a row returns it as
 * addressname with RESULT_OK.
 */
package com.example.idachuappone.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.method.AddressMethod;
import com.example.idachuappone.utils.AppShareData;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择小区：输入小区名，能定位到的小区才可选，选中后以 addressname 返回
 */
public class AddressSearchListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private EditText et_search_content;
	private ImageView img_et_content_clear;
	private LinearLayout ll_no_data;
	private List<String> list = new ArrayList<String>();
	private AddressAdapter adapter;
	/**
	 * Latest search text; both callbacks compare their own text against it to ignore stale
	 * replies.
	 */
	private String query = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_search_list);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		img_et_content_clear = (ImageView) findViewById(R.id.img_et_content_clear);
		img_et_content_clear.setOnClickListener(this);
		ListView lv_main = (ListView) findViewById(R.id.lv_main);
		adapter = new AddressAdapter();
		lv_main.setAdapter(adapter);
		lv_main.setOnItemClickListener(this);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		et_search_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	/**
	 * Resets the list, the empty panel and the clear button before anything else, so an empty box
	 * shows nothing and sends no request.
	 */
	private void search(final String text) {
		query = text;
		list.clear();
		adapter.notifyDataSetChanged();
		ll_no_data.setVisibility(View.GONE);
		img_et_content_clear.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
		if (text.length() == 0) {
			return;
		}
		// The text is handed over URL-encoded, while the unencoded text is kept for the row and
		// the stale check.
		AddressMethod.getLocation(this, URLEncoder.encode(text), new AddressMethod.SetAddress() {
			@Override
			public void onSuccess(String info) {
				if (!text.equals(query)) {
					return;// 已有更新的输入
				}
				try {
					JSONObject json = new JSONObject(info);
					// A reply adds at most one row, and it is the query, not a name from the
					// result. E.g. typing A then AB quickly: the reply for A fails the query
					// check, so only AB can appear.
					if (json.getInt("status") == 0 && json.getJSONObject("result").has("location")) {
						list.add(text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				// The empty panel shows when the reply is malformed, has a non-zero status or
				// lacks a location.
				ll_no_data.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onFail() {
				// Failures for stale input are ignored so they cannot show the empty panel over a
				// newer search.
				if (text.equals(query)) {
					ll_no_data.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_et_content_clear:
			// Setting empty text fires afterTextChanged, which runs search with an empty string
			// and hides this button.
			et_search_content.setText("");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("addressname", list.get(position));
		setResult(RESULT_OK, data);
		finish();
	}

	private class AddressAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(AddressSearchListActivity.this, R.layout.simple_address_list, null);
			}
			((TextView) convertView.findViewById(R.id.simple_tv_address)).setText(list.get(position));
			((TextView) convertView.findViewById(R.id.simple_tv_alladdress)).setText(AppShareData.cityName + " " + list.get(position));
			return convertView;
		}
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
}
