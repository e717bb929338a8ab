/*
 * Shows the user's coupons on three swipeable pages and lets the user redeem a coupon code. A
 * FragmentPagerAdapter makes one YouHuiFragment for each position from 0 to 2. Each fragment uses
 * its position to pick its URL from URLS and its layout from LAYOUTS, and stores itself in the
 * activity's frags array. It then loads its list when its view is created. The tab colors follow
 * the current page, tapping a tab moves the pager, and a successful redemption reloads page 0
 * through frags[0].
 */
package com.example.idachuappone.person.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.index.adapter.AdapterYouHui;
import com.example.idachuappone.person.entity.QuanResults;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券：未使用、已使用、已过期三页，以及兑换优惠码
 */
public class MyYouHuiActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * URLS and LAYOUTS are both indexed by page position, so index 0 pairs YOUHUINO with
	 * frag_you_no. These arrays, tabs, frags and getCount must all stay at length 3.
	 */
	private static final String[] URLS = { Constant.YOUHUINO, Constant.YOUHUIYES, Constant.YOUHUIED };
	private static final int[] LAYOUTS = { R.layout.frag_you_no, R.layout.frag_you_yes, R.layout.frag_you_ed };
	private TextView[] tabs = new TextView[3];
	/**
	 * Each fragment fills its own slot in onCreateView, not in getItem. A slot stays null until
	 * that page's view has been created, so callers must check for null before using it.
	 */
	private YouHuiFragment[] frags = new YouHuiFragment[3];
	private ViewPager viewpager;
	private EditText et_quan_ma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_you_hui);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		et_quan_ma = (EditText) findViewById(R.id.et_quan_ma);
		tabs[0] = (TextView) findViewById(R.id.tv_view1);
		tabs[1] = (TextView) findViewById(R.id.tv_view2);
		tabs[2] = (TextView) findViewById(R.id.tv_view3);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				YouHuiFragment frag = new YouHuiFragment();
				Bundle args = new Bundle();
				// The position is the only thing handed over. The fragment derives its URL, layout
				// and slot in frags from it.
				args.putInt("type", position);
				frag.setArguments(args);
				return frag;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		// Keeps the tab colors in step with swipes and with the setCurrentItem calls made from the
		// tab clicks, whenever the page actually changes.
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager starts on page 0 without firing onPageSelected, so the first tab is
		// highlighted here.
		selectTab(0);
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets the accent color and every other tab gets grey.
			tabs[i].setTextColor(i == index ? Color.parseColor("#ff6a3c") : Color.parseColor("#666666"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_view1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_view2:
			viewpager.setCurrentItem(1);
			break;
		case R.id.tv_view3:
			viewpager.setCurrentItem(2);
			break;
		case R.id.btn_ok:
			// The text is trimmed, so a code made only of spaces counts as empty and is rejected
			// in exchange.
			exchange(et_quan_ma.getText().toString().trim());
			break;
		}
	}

	// 兑换优惠码，成功后刷新未使用列表
	private void exchange(String code) {
		// Empty input shows a prompt and sends no request.
		if (code.length() == 0) {
			MainToast.show(this, "请输入优惠码", Toast.LENGTH_SHORT);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		// The dialog is dismissed again in both onSuccess and onFailure.
		showDialogLoading();
		NetUtil.post(this, Constant.YOUHUIGETQUAN, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					// A body that is not JSON or has no integer "code" falls into the catch and
					// shows the generic app_error text.
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						MainToast.show(MyYouHuiActivity.this, "兑换成功", Toast.LENGTH_SHORT);
						et_quan_ma.setText("");
						// Moves to the unused page to show the new coupon. If that fragment has no
						// view yet, its onCreateView loads fresh data anyway, so skipping the
						// reload is enough.
						viewpager.setCurrentItem(0);
						if (frags[0] != null) {
							frags[0].load();
						}
					} else {
						MainToast.show(MyYouHuiActivity.this, json.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MainToast.show(MyYouHuiActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(MyYouHuiActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * A static nested fragment, so the FragmentManager can recreate it without an outer instance.
	 * Its state comes only from its arguments.
	 */
	public static class YouHuiFragment extends Fragment {
		private int type;
		private AdapterYouHui adapter;
		private View ll_no_data;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// type is 0, 1 or 2, as set by getItem, and it indexes URLS, LAYOUTS and frags.
			type = getArguments().getInt("type");
			((MyYouHuiActivity) getActivity()).frags[type] = this;
			// attachToRoot is false because the ViewPager adds the returned view itself.
			View view = inflater.inflate(LAYOUTS[type], container, false);
			ll_no_data = view.findViewById(R.id.ll_no_data);
			adapter = new AdapterYouHui(getActivity());
			((ListView) view.findViewById(R.id.lv_you)).setAdapter(adapter);
			// A request is sent every time the view is created, so a page that is rebuilt reloads
			// its list.
			load();
			return view;
		}

		void load() {
			NetUtil.get(getActivity(), URLS[type], 100, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The answer can arrive after the fragment has left its activity. Without a
					// context there is nothing to show or save into, so the answer is dropped.
					if (getActivity() == null) {
						return;
					}
					try {
						JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
						if (json.getInt("code") == Constant.RESULT_OK) {
							JSONArray array = json.getJSONObject("data").getJSONArray("results");
							List<QuanResults> list = new ArrayList<QuanResults>();
							for (int i = 0; i < array.length(); i++) {
								QuanResults quan = new QuanResults();
								quan.parseJson(array.getJSONObject(i));
								list.add(quan);
							}
							if (type == 0 && list.size() > 0) {
								// 已看过的最新优惠券，个人中心据此隐藏红点
								PrefUtil.getInstance(getActivity()).setYouhuiPersonDianId(array.getJSONObject(0).optString("id"));
							}
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							// The empty-state view is shown only when the parsed list has no
							// items; for example, "results":[] makes it VISIBLE.
							ll_no_data.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
						} else {
							MainToast.show(getActivity(), json.optString("error"), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						MainToast.show(getActivity(), getString(R.string.app_error), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Same guard as in onSuccess: no toast once the fragment has no activity.
					if (getActivity() != null) {
						MainToast.show(getActivity(), getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so analytics can track this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
