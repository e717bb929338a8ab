/*
 * Shows the user's favourited cooks in a paged list that loads more on demand, and opens a cook's
 * detail screen when a servable cook is tapped. onCreate builds the views, then checkNet either
 * shows the no-network panel or calls initData. initData resets page to 1 and parses the first
 * page into the shared Cook. Each load-more from the list increments page, and addData appends
 * that page's results to the same Cook's list, stepping page back when the request fails. The list
 * is reloaded after an OK result from the detail screen when a user id is stored, and in onResume
 * when AppShareData.isRefreshCollect is set.
 */
package com.example.idachuappone.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.adapter.CookTwoAdapter;
import com.example.idachuappone.cook.entity.Cook;
import com.example.idachuappone.ui.OnRefreshListener;
import com.example.idachuappone.ui.RefreshListView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的ACTIVITY
 * 
 */
public class CollectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Button btn_back;
	private LinearLayout ll_no_network, ll_none;
	private RefreshListView lv_cook;
	private CookTwoAdapter cookTwoAdapter;
	/**
	 * Holds every favourite loaded so far. initData parses the first page into it, addData appends
	 * to its results list, and onItemClick indexes into that same list.
	 */
	private Cook cook;
	private CookAction cookAction;
	/**
	 * 1-based page number sent in the URL. initData resets it to 1, a load-more increments it
	 * before the request, and a failed load-more decrements it again.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		cook = new Cook();
		cookAction = new CookAction();
		initView();
		checkNet();
	}

	private void initView() {
		ll_no_network = (LinearLayout) findViewById(R.id.ll_no_network);
		ll_no_network.setOnClickListener(this);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		lv_cook = (RefreshListView) findViewById(R.id.lv_cook);
		lv_cook.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onLoadMoring() {
				// The increment comes before getUrl, so the request asks for the next page: after
				// the first page, page becomes 2 and the URL ends with "?page=2".
				page++;
				addData(getUrl());
			}
		});
		cookTwoAdapter = new CookTwoAdapter(this,
				BitmapUtilHelper.createBitmapUtil(this));
		cookTwoAdapter.setLocation(PrefUtil.getInstance(this).getLocateCoor());
		lv_cook.setAdapter(cookTwoAdapter);
		lv_cook.setOnItemClickListener(this);
	}

	// 设置厨师适配器
	private void initCookAdapter() {
		// The empty panel shows whenever results are null or empty, for example when the first
		// page holds no favourites.
		if (cook.getResults() != null && cook.getResults().size() > 0) {
			ll_none.setVisibility(View.GONE);
		} else {
			ll_none.setVisibility(View.VISIBLE);
		}
		cookTwoAdapter.setList(cook.getResults());
		cookTwoAdapter.notifyDataSetChanged();
	}

	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			ll_no_network.setVisibility(View.VISIBLE);
		} else {
			initData();
		}
	}

	// 获得链接的url
	private String getUrl() {
		// The URL reads the page field, so callers must set page before calling this.
		StringBuilder builder = new StringBuilder();
		builder.append("https://www.cookhome.example/").append("api/favorite/kitchener/list")
				.append("?").append("page=").append(page);
		return builder.toString();
	}

	private void initData() {
		page = 1;// 重新加载从第一页开始，并恢复加载更多
		// Called with true here and after each appended page. It is called with false only when a
		// load-more page comes back empty.
		lv_cook.hideFooterView(true);
		NetUtil.get(this, getUrl(), 100,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showDialogLoading();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialogLoading();
						ll_no_network.setVisibility(View.GONE);
						String json = NetUtil
								.unescapeUnicode(responseInfo.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							// A code that is neither RESULT_OK nor RESULT_ERROR changes nothing
							// and shows no message. The loading dialog has already been dismissed.
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								cook.parseJson(jsonObject.getJSONObject("data"));
								initCookAdapter();
							} else if (jsonObject.getInt("code") == Constant.RESULT_ERROR) {
								MainToast.show(CollectActivity.this,
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(
									CollectActivity.this,
									CollectActivity.this
											.getResources().getString(
													R.string.netFail),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissDialogLoading();
						ll_no_network.setVisibility(View.VISIBLE);
					}
				});
	}

	private void addData(String path) {
		NetUtil.get(this, path, 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ll_no_network.setVisibility(View.GONE);
						String json = NetUtil
								.unescapeUnicode(responseInfo.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								// The page is parsed into its own Cook, so the loaded list is
								// extended only when that page actually has items.
								Cook pageCook = new Cook();
								pageCook.parseJson(jsonObject.getJSONObject("data"));
								if (pageCook.getResults() != null
										&& pageCook.getResults().size() > 0) {
									cook.getResults().addAll(pageCook.getResults());
									initCookAdapter();
									lv_cook.hideFooterView(true);
								} else {
									// An empty page leaves page unchanged. If page 3 comes back
									// empty, page stays 3 and the next load-more asks for page 4.
									lv_cook.hideFooterView(false);
									MainToast.show(CollectActivity.this,
											"暂无数据", Toast.LENGTH_SHORT);
								}
							} else {
								// Like a failed request: the same page is asked for again.
								lv_cook.hideFooterView(true);
								page--;
								MainToast.show(CollectActivity.this,
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							// A malformed body shows the network-failure toast but, unlike
							// onFailure, leaves page advanced.
							e.printStackTrace();
							MainToast.show(
									CollectActivity.this,
									CollectActivity.this
											.getResources().getString(
													R.string.netFail),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						lv_cook.hideFooterView(true);
						// The step back cancels the earlier increment, so the next load-more asks
						// for this same page again.
						page--;
						MainToast.show(
								CollectActivity.this,
								CollectActivity.this
										.getResources().getString(
												R.string.netFail),
								Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions at or beyond the result count belong to the list's footer row rather than a
		// cook.
		if (position >= cook.getResults().size()) return;// 点到的是底部的加载更多
		// isCookService returns null when the cook can be served. Any other value is a message
		// shown as a toast.
		String result = cookAction.isCookService(cook.getResults()
				.get(position));
		if (result == null) {// 可以服务
			Intent intent = new Intent(this, CookDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", cook.getResults().get(position).getId());
			bundle.putInt("cookDetailid", position);
			bundle.putString("location",
					PrefUtil.getInstance(this).getLocateCoor());
			intent.putExtras(bundle);
			// Request code 1 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 1);
		} else {// 不可以服务
			MainToast.show(this, result, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode ==RESULT_OK){
			// The list reloads only when a non-blank UID is stored. Going through checkNet means
			// that without a network only the no-network panel appears.
			if(PrefUtil.getInstance(this).getUID() != null&&PrefUtil.getInstance(this).getUID().trim().length() > 0){
				checkNet();
			}
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_no_network:
			checkNet();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is cleared after the reload, so each time it is set it triggers one reload.
		if (AppShareData.isRefreshCollect) {
			initData();
			AppShareData.isRefreshCollect = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
