/*
 * Shows one party service, fetched by the "id" extra. Its header fields and item rows both come
 * from a single HotService, which ItemAdapter reads directly. hotService is null until that
 * request succeeds, and the adapter reports zero rows until then, so no item can be tapped early.
 * Tapping an item sends a second request for that item's detail, then opens HotPrompActivity with
 * the detail and the party's dates. The phone button opens the customer-service call dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.index.entity.HotService;
import com.example.idachuappone.index.entity.HotServiceItem;
import com.example.idachuappone.index.entity.HotServiceItemDetail;
import com.example.idachuappone.ui.MyListView;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 派对详情：列出各个项目，点项目进入即刻到家下单
 */
public class HotDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView img_head;
	private TextView tv_name, tv_slogan, tv_description;
	private MyListView mlv_main;
	private ItemAdapter adapter;
	private BitmapUtils bu;
	/**
	 * Assigned only in initData's success path. ItemAdapter and onItemClick both read its items.
	 */
	private HotService hotService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_detail);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_hot_phone)).setOnClickListener(this);
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_slogan = (TextView) findViewById(R.id.tv_slogan);
		tv_description = (TextView) findViewById(R.id.tv_description);
		mlv_main = (MyListView) findViewById(R.id.mlv_main);
		adapter = new ItemAdapter();
		mlv_main.setAdapter(adapter);
		mlv_main.setOnItemClickListener(this);
		// Without network only a toast appears; the header and list stay empty.
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getString(R.string.txt_network), Toast.LENGTH_SHORT);
		} else {
			initData(getIntent().getStringExtra("id"));
		}
	}

	private void initData(String id) {
		showDialogLoading();
		// The id is concatenated directly, so a missing extra appends the text "null".
		NetUtil.get(this, Constant.HOTSERVICEINFO + id, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						hotService = new HotService();
						hotService.parseJson(json.getJSONObject("data"));
						tv_name.setText(hotService.getName());
						tv_slogan.setText(hotService.getSlogan());
						tv_description.setText(hotService.getDescription());
						bu.display(img_head, hotService.getHead());
						// Called after hotService is assigned, so getCount now sees the items.
						adapter.notifyDataSetChanged();
					} else {
						MainToast.show(HotDetailActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(HotDetailActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	/** 取项目详情后进入下单，带上派对的可预约日期 */
	private void goPromp(HotServiceItem item) {
		showDialogLoading();
		// The item id is appended to Constant.HOTSERVICEINFODETAIL. This request runs each time an
		// item is tapped.
		NetUtil.get(this, Constant.HOTSERVICEINFODETAIL + item.getId(), 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						HotServiceItemDetail detail = new HotServiceItemDetail();
						detail.parseJson(json.getJSONObject("data"));
						Intent intent = new Intent(HotDetailActivity.this, HotPrompActivity.class);
						intent.putExtra("hotServiceItemDetail", detail);
						// Null dates are replaced by an empty list, so HotPrompActivity always
						// receives a list under "dates".
						intent.putExtra("dates", (Serializable) (hotService.getDates() == null ? new ArrayList<Object>() : hotService.getDates()));
						startActivity(intent);
					} else {
						MainToast.show(HotDetailActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(HotDetailActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_hot_phone:
			// showPhone returns the dialog unshown, so it is shown here.
			new IDialog().showPhone(this).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes hotService.getItems(), the same list the adapter draws from.
		goPromp(hotService.getItems().get(position));
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows while hotService or its items are null.
			return hotService == null || hotService.getItems() == null ? 0 : hotService.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return hotService.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(HotDetailActivity.this, R.layout.simple_hot_service_item, null);
			}
			// A price of "199" shows as "¥199".
			HotServiceItem item = hotService.getItems().get(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(item.getName());
			((TextView) view.findViewById(R.id.tv_slogan)).setText(item.getSlogan());
			((TextView) view.findViewById(R.id.tv_price)).setText("¥" + item.getPrice());
			bu.display((ImageView) view.findViewById(R.id.img), item.getHead());
			return view;
		}
	}
}
