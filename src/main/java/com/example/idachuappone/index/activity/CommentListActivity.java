/*
 * Shows a cook's comments page by page. checkNet starts, or restarts, at page 1, and each pull-up
 * on the RefreshListView increments page and calls loadPage. loadPage's callback hands the parsed
 * rows to the adapter, flagging whether they are the first page. The page field is shared by the
 * request URL and the callback, so a failed later page is rolled back and the next pull-up asks
 * for it again. The no-network panel also acts as a retry button.
 */
package com.example.idachuappone.index.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.index.adapter.CommentAdapter;
import com.example.idachuappone.index.entity.Comment;
import com.example.idachuappone.ui.OnRefreshListener;
import com.example.idachuappone.ui.RefreshListView;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 厨师全部评价，分页加载
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {

	private RefreshListView lv_comment;
	private LinearLayout ll_no_network, ll_no_data;
	private CommentAdapter commentAdapter;
	private String id;
	/**
	 * The 1-based number of the page being requested. It is changed only by the pull-up listener,
	 * checkNet and the failure rollback.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		// id is appended to Constant.COMMENT to build the URL. A null title gives the heading
		// "服务评价", and title "X" gives "X的评价".
		id = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? "服务评价" : title + "的评价");
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		ll_no_network = (LinearLayout) findViewById(R.id.ll_no_network);
		ll_no_network.setOnClickListener(this);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		lv_comment = (RefreshListView) findViewById(R.id.lv_comment);
		commentAdapter = new CommentAdapter(this, BitmapUtilHelper.createBitmapUtil(this));
		commentAdapter.setTitle(title);
		lv_comment.setAdapter(commentAdapter);
		lv_comment.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onLoadMoring() {
				// Incremented before the request is sent; onFailure undoes it for any page after
				// the first.
				page++;
				loadPage();
			}
		});
		checkNet();
	}

	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			ll_no_network.setVisibility(View.VISIBLE);
		} else {
			ll_no_network.setVisibility(View.GONE);
			// Resetting here makes a retry from the no-network panel fetch page 1 again and
			// replace what is shown.
			page = 1;
			showDialogLoading();
			loadPage();
		}
	}

	private void loadPage() {
		// For example, id "12" and page 2 request Constant.COMMENT + "12?page=2".
		NetUtil.get(this, Constant.COMMENT + id + "?page=" + page, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					// Unicode escapes in the body are decoded before the JSON is parsed.
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") != Constant.RESULT_OK) {
						lv_comment.hideFooterView(true);
						MainToast.show(CommentListActivity.this, json.optString("error"), Toast.LENGTH_SHORT);
						return;
					}
					JSONArray array = json.getJSONObject("data").optJSONArray("results");
					List<Comment> list = new ArrayList<Comment>();
					// A missing "results" array gives an empty list instead of an exception.
					for (int i = 0; array != null && i < array.length(); i++) {
						list.add(new Comment().parseJson(array.getJSONObject(i)));
					}
					// On page 1 an empty result shows the no-data panel. On later pages it only
					// toasts that nothing more exists and leaves earlier rows in place.
					if (page == 1) {
						ll_no_data.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
					} else if (list.size() == 0) {
						MainToast.show(CommentListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
					}
					// The second argument is true only for the first page.
					commentAdapter.setDataForLoader(list, page == 1);
					lv_comment.hideFooterView(list.size() > 0);
				} catch (Exception e) {
					// A parse error or a missing field lands here, and the page number is kept.
					lv_comment.hideFooterView(true);
					MainToast.show(CommentListActivity.this, getResources().getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				lv_comment.hideFooterView(true);
				// A first-page failure shows the retry panel. On later pages the rollback lets the
				// next pull-up retry: page 3 fails, page goes back to 2, and the next pull-up asks
				// for 3 again.
				if (page == 1) {
					ll_no_network.setVisibility(View.VISIBLE);
				} else {
					page--;
					MainToast.show(CommentListActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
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
		case R.id.ll_no_network:
			checkNet();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics expects each onResume to be paired with the onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
