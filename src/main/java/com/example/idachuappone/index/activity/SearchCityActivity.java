/*
 * Shows the cities fetched from the server, marks the current one, and stores the chosen city in
 * AppShareData before closing. onCreate reads two intent extras: cityname, the current city, which
 * gets the check mark, and citynameDingwei, which is shown in the header and matched by name when
 * the header is tapped. getCityData fills cities asynchronously, so until it answers the list is
 * empty and a header tap does nothing. A row tap and a header match both end in chooseCity, which
 * writes the shared fields, raises isRefreshCityIndex and finishes.
 */
package com.example.idachuappone.index.activity;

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
import com.example.idachuappone.cook.entity.Set;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择城市：选中后通过 AppShareData 通知首页刷新
 */
public class SearchCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_city_name;
	private ListView lv_city;
	private CityAdapter adapter;
	/**
	 * Stays null until the first successful response; getCount and the header tap both check for
	 * null.
	 */
	private List<Set.City> cities;
	private String cityname;
	private String citynameDingwei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		cityname = getIntent().getStringExtra("cityname");
		citynameDingwei = getIntent().getStringExtra("citynameDingwei");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		tv_city_name = (TextView) findViewById(R.id.tv_city_name);
		tv_city_name.setText(citynameDingwei);
		tv_city_name.setOnClickListener(this);
		lv_city = (ListView) findViewById(R.id.listView1);
		adapter = new CityAdapter();
		lv_city.setAdapter(adapter);
		lv_city.setOnItemClickListener(this);
		getCityData();
	}

	private void getCityData() {
		showDialogLoading();
		NetUtil.get(this, Constant.SETS, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					// The response text is unescaped before parsing; a parse failure or a missing
					// key jumps to the catch, which only prints the stack trace and leaves the
					// list as it was.
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						Set set = new Set();
						set.parseJson(json.getJSONObject("data"));
						// Replaces the whole list, and notifyDataSetChanged makes getCount read
						// the new size.
						cities = set.getCity();
						adapter.notifyDataSetChanged();
					} else {
						MainToast.show(SearchCityActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(SearchCityActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	private void chooseCity(int index) {
		// index is a position in cities, and list rows use the same index because the adapter maps
		// position to element one to one.
		Set.City city = cities.get(index);
		AppShareData.cityIndex = index;
		AppShareData.city_id = city.getId();
		AppShareData.cityName = city.getName();
		AppShareData.cityPhone = city.getTel();
		// The flag is raised only after every city field has been written, so the shared state is
		// complete before finish returns control.
		AppShareData.isRefreshCityIndex = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_city_name:
			// 定位城市已开通时直接选中
			if (cities != null) {
				// Uses a linear search with exact name equality, and the first match wins. For
				// example, if citynameDingwei equals the name at index 3, chooseCity(3) runs and
				// the method returns. If nothing matches, only the toast is shown.
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).getName().equals(citynameDingwei)) {
						chooseCity(i);
						return;
					}
				}
				MainToast.show(this, "当前城市暂未开通服务", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chooseCity(position);
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cities == null ? 0 : cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Convert views are reused. The name and the check-mark visibility are set on every
			// bind, so a recycled row never keeps a stale mark.
			if (view == null) {
				view = View.inflate(SearchCityActivity.this, R.layout.simple_search_city_item, null);
			}
			String name = cities.get(position).getName();
			((TextView) view.findViewById(R.id.tv_city_name)).setText(name);
			((ImageView) view.findViewById(R.id.img_city_p)).setVisibility(name.equals(cityname) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
