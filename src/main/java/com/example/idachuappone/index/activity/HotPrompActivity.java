/*
 * Shows one hot-service item with its image, name, people count and price, and lets the user pick
 * a service time and a delivery address before submitting an order. Item details and the list of
 * work days arrive as intent extras; the time dialog built from those days fills detailTimeFormat,
 * and the address comes from stored preferences, the address list screen or a fresh login.
 * Submitting checks login, address and time in that order, posts the form, and on success opens
 * the payment screen with the returned order id. The views must be bound before the time dialog
 * and the item data are set up.
 */
package com.example.idachuappone.index.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.dialog.DialogServiceDateHours;
import com.example.idachuappone.index.entity.HotServiceItemDetail;
import com.example.idachuappone.person.activity.CookAddressListActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即刻到家
 */
public class HotPrompActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img;
	private TextView tv_name,tv_desc_top,tv_price;
	private Button btn_back,btn_submit;
	private LinearLayout ll_time;
	private LinearLayout ll_time_gone;
	private LinearLayout ll_time_visible;
	private LinearLayout ll_address;
	private LinearLayout ll_address_gone;
	private LinearLayout ll_address_visible;
	private TextView tv_day;
	private TextView tv_year_mon_day;
	private TextView tv_hour_min;
	private TextView tv_user_name;
	private TextView tv_user_phone;
	private TextView tv_user_address;
	private TextView tv_desc;
	private EditText et_desc;

	/**
	 * Work days handed to the time dialog; each gives a date plus an array of selectable hours.
	 */
	private List<WorkDay> dates;
	private CusProSmallBgDialog cusProDialog;
	private BitmapUtils bu;
	private HotServiceItemDetail hotServiceItemDetail;

	private Addresses addresses;
	private Dialog dialogTime;

	private String detailTimeFormat;
	/**
	 * Only getDiscount sets this, so until it has run the payment screen receives null.
	 */
	private String discountValue;
	/**
	 * True while no stored address exists; onResume keeps rereading preferences until one appears.
	 */
	private boolean isNoAddress;
	private int addressRequestCode = 15;
	private int loginRequest = 255;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are bound first because the time dialog's callback and setDataView
		// write into them, and dates must be read before initDateTime hands them to the dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_promp);
		cusProDialog = new CusProSmallBgDialog(this);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		hotServiceItemDetail = (HotServiceItemDetail) getIntent().getSerializableExtra("hotServiceItemDetail");
		dates = (List<WorkDay>) getIntent().getSerializableExtra("dates");
		initView();
		initDateTime(this);
		setDataView();
	}

	private void setDataView() {
		tv_name.setText(hotServiceItemDetail.getName());
		tv_desc_top.setText(hotServiceItemDetail.getPeople_num());
		tv_price.setText(hotServiceItemDetail.getPrice());
		bu.display(img, hotServiceItemDetail.getFirst_img());
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_desc_top = (TextView) findViewById(R.id.tv_desc_top);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		ll_time_gone = (LinearLayout) findViewById(R.id.ll_time_gone);
		ll_time_visible = (LinearLayout) findViewById(R.id.ll_time_visible);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_year_mon_day = (TextView) findViewById(R.id.tv_year_mon_day);
		tv_hour_min = (TextView) findViewById(R.id.tv_hour_min);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);

		ll_address_gone = (LinearLayout) findViewById(R.id.ll_address_gone);
		ll_address_visible = (LinearLayout) findViewById(R.id.ll_address_visible);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		
		initAddress();

		tv_desc = (TextView) findViewById(R.id.tv_desc);
		et_desc = (EditText) findViewById(R.id.et_desc);

		// The hint view stays hidden while the memo field has focus; hideSoftInput shows it again
		// only if the field is left blank.
		et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tv_desc.setVisibility(View.GONE);
				}
			}
		});

		et_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only warns; the text itself is not cut here.
				if (et_desc.getText().toString().length() >= 100) {
					MainToast.show(HotPrompActivity.this, "备注最多可输入100字", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * A non-empty stored community means a saved address, so an Addresses object is rebuilt from
	 * the preference fields, with the values it does not store passed as empty strings.
	 */
	private void initAddress(){
		PrefUtil pp = PrefUtil.getInstance(this);
		if (pp.getXiaoQu()!=null&&pp.getXiaoQu().length()>0) {
			isNoAddress = false;
			ll_address_gone.setVisibility(View.GONE);
			ll_address_visible.setVisibility(View.VISIBLE);
			addresses = new Addresses(pp.getUserAddressId(), "", pp.getName(), pp.getPhone(), pp.getArea(), pp.getXiaoQu(), pp.getDoor(), "", "");
			setAddress(addresses);
		}else{
			isNoAddress = true;
			ll_address_gone.setVisibility(View.VISIBLE);
			ll_address_visible.setVisibility(View.GONE);
		}
	}

	private void setAddress(Addresses ad) {
		tv_user_name.setText(ad.getName());
		tv_user_phone.setText(ad.getPhone());
		// Community and door number are joined with no separator.
		tv_user_address.setText(ad.getCommunity()+ad.getDoor_number());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Map<String, String> map;
		// Address and submit both send a logged-out user to login with loginRequest, so
		// onActivityResult can reload the stored address after signing in.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_time:
			dialogTime.show();
			break;
		case R.id.ll_address:
			if (PrefUtil.getInstance(this).getUID()==null) {
				MainToast.show(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT);
				startActivityForResult(new Intent(this, LoginActivity.class), loginRequest);
				return;
			}
			intent = new Intent(this, CookAddressListActivity.class);
			if (addresses!=null) {
				// Passing the current id lets the list screen know which address is selected now.
				intent.putExtra("userAddressId", addresses.getId());
			}
			startActivityForResult(intent, addressRequestCode);
			break;
		case R.id.btn_submit:
			if (PrefUtil.getInstance(this).getUID()==null) {
				MainToast.show(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT);
				startActivityForResult(new Intent(this, LoginActivity.class), loginRequest);
				return;
			}
			if (addresses == null) {
				MainToast.show(this, "请您完善地址信息", Toast.LENGTH_SHORT);
				return;
			}
			if (detailTimeFormat==null||detailTimeFormat.trim().length()<=0) {
				MainToast.show(this, "请您选择时间", Toast.LENGTH_SHORT);
				return;
			}
			// Disabled before the request so repeated taps cannot send duplicate orders; every
			// failure path enables it again.
			btn_submit.setEnabled(false);
			map = new HashMap<String, String>();
			map.put("date", detailTimeFormat);
			map.put("package_type", "3");
			// The package value is "id-price", e.g. id 7 with price 88 gives "7-88".
			map.put("package", new StringBuilder().append(hotServiceItemDetail.getId()).append("-").append(hotServiceItemDetail.getPrice()).toString());
			map.put("area", addresses.getArea());
			map.put("community", addresses.getCommunity());
			map.put("door_number", addresses.getDoor_number());
			map.put("name", addresses.getName());
			map.put("phone", addresses.getPhone());
			map.put("ver", "2");
			map.put("memo", et_desc.getText().toString());
			map.put("app", "2");
			NetUtil.post(this, "https://www.shop.example/api/bespeak/save", map, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					cusProDialog.setMsg("提交订单中...");
					cusProDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					cusProDialog.dismiss();
					String result = NetUtil.unescapeUnicode(responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Code 10000 means success. On success the button stays disabled because
						// this screen moves on to payment. A JSONException enables it again, as a
						// failed request does.
						if (jsonObject.getInt("code") == Constant.RESULT_OK) {
							Intent intent = new Intent(HotPrompActivity.this, PayPromptlyPrivateActivity.class);
							intent.putExtra("isorder", false);
							intent.putExtra("discountValue", discountValue);
							Order order = new Order();
							intent.putExtra("orderid", order.parseJson(jsonObject.getJSONObject("data")).getId());
							startActivity(intent);
						} else {
							MainToast.show(HotPrompActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
							btn_submit.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						btn_submit.setEnabled(true);
						MainToast.show(HotPrompActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					btn_submit.setEnabled(true);
					cusProDialog.dismiss();
					MainToast.show(HotPrompActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address screen hands back a serialized Addresses under "address".
		if (requestCode == addressRequestCode && resultCode == Activity.RESULT_OK) {
			addresses = (Addresses) data.getExtras().getSerializable("address");
			setAddress(addresses);
			// The picked address is shown in place of the empty row, and onResume no longer reloads
			// the (empty) stored address over it.
			isNoAddress = false;
			ll_address_gone.setVisibility(View.GONE);
			ll_address_visible.setVisibility(View.VISIBLE);
		}
		if (requestCode ==loginRequest && resultCode == Activity.RESULT_OK) {
			initAddress();
		}
	}

	/**
	 * 点击空白区域，隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lands outside its
	 * bounds. The edges count as outside: for a field with left 20 and width 300, x 20 or x 320
	 * hides the keyboard, while x 21 keeps it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			// A blank memo shows the hint view again, the reverse of the focus listener.
			if (et_desc.getText().toString().trim().length() == 0) {
				tv_desc.setVisibility(View.VISIBLE);
			}
			et_desc.clearFocus();
		}
	}

	/*
	 * 初始化时间选择框
	 */
	private void initDateTime(Context context) {
		// The dialog is built once with dates; tapping the time row only shows it again.
		dialogTime = new DialogServiceDateHours(context).showDateHours(this, new DialogServiceDateHours.CallBack() {

			@Override
			public void btnOk(WorkDay workday, int hourindex, String min) {
				// Builds "<date> HH:mm" from the chosen day, hour index and minute, e.g. hours
				// {"09","10"}, index 1 and minute "30" give "<date> 10:30". This string is the one
				// that submit checks and posts.
				detailTimeFormat = new StringBuilder().append(workday.getDate()).append(" ").append(workday.getHh()[hourindex]).append(":").append(min).toString();
				ll_time_gone.setVisibility(View.GONE);
				ll_time_visible.setVisibility(View.VISIBLE);
				tv_day.setVisibility(View.GONE);
				tv_year_mon_day.setText(workday.getDate());
				tv_hour_min.setText(new StringBuilder().append(workday.getHh()[hourindex]).append(":").append(min).toString());
				dialogTime.dismiss();
			}
		}, dates);
	}

	/**
	 * Loads the single-order discount and then rebuilds the time dialog and the item views; any
	 * parse error is only printed, so the page keeps its old state.
	 */
	public void getDiscount() {
		showDialogLoading();
		NetUtil.get(this, "https://www.shop.example/api/common/bespeak", 100, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				String result = NetUtil.unescapeUnicode(responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						discountValue = jsonObject.getJSONObject("data").getJSONObject("party").getString("single_discount");
						initDateTime(HotPrompActivity.this);
						setDataView();
					} else {
						MainToast.show(HotPrompActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissDialogLoading();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rereads preferences on each return while no address is known, so an address saved on
		// another screen shows up.
		if (isNoAddress) {
			initAddress();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
