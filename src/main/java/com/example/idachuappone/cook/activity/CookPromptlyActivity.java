/*
 * Shows and submits a booking for a cook: the extras passed in (cook detail, chosen package,
 * selected dishes, recipe count, time and the enough10 flag) fill a summary, and the user picks
 * whether ingredients are supplied, a service address and a memo. initData may swap packagesub for
 * another package of the cook, and getPrive later prices that same field, so the two must agree on
 * the package in use. Address state comes from PrefUtil or from the address and login screens
 * through onActivityResult, with isNoAddress telling onResume to reload it. Submit checks its
 * preconditions, posts the form and on success opens PayPromptlyActivity with the new order id;
 * touches outside the memo field hide the keyboard.
 */
package com.example.idachuappone.cook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.entity.CookGreedItem;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.person.activity.CookAddressListActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.IdentityHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own radio-group and click listener, so every tap on back, address or submit ends
 * up in onClick.
 */
public class CookPromptlyActivity extends BaseActivity implements OnCheckedChangeListener, OnClickListener {
	private RadioGroup rg_isfood;
	private Button btn_back, btn_submit;
	private CusProSmallBgDialog cusProDialog;
	private LinearLayout ll_address, ll_address_visible, ll_address_gone;
	private TextView tv_user_phone, tv_user_name, tv_user_address, tv_time, tv_package_name, tv_name, tv_desc;
	private EditText et_desc;
	private int ingredient = 0;// 食材 0 提供 1 不提供
	/**
	 * The two request codes only tell address results from login results in onActivityResult;
	 * recipe_num defaults to 0 when the extra is absent.
	 */
	private int addressRequestCode = 15, loginRequest = 255, recipe_num = 0, selectedCount = 0;
	private Addresses addresses;
	/**
	 * True while no stored address was found; onResume keeps calling initAddress until one
	 * appears.
	 */
	private boolean isNoAddress;
	private String detailTimeFormat;
	/**
	 * Required by submit; initData may replace it with package index 1 or 2 of cookResult when
	 * more dishes than recipe_num were chosen.
	 */
	private Packages packagesub;
	private TextView tv_tips, tv_greed_list;
	private CookResult cookResult;
	/**
	 * May be null when no dishes were passed; getPrive and the enough10 branch of submit call
	 * size() on it.
	 */
	private List<CookGreedItem> listXuanOk;
	/**
	 * Per-recipe surcharge parsed in initData; getPrive adds it once when exactly one dish exceeds
	 * the package count.
	 */
	private int add_price;
	private boolean enough10 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_promptly_two2);
		cusProDialog = new CusProSmallBgDialog(CookPromptlyActivity.this);
		// getExtras() must be non-null here, so this screen cannot start without these extras.
		cookResult = (CookResult) getIntent().getExtras().getSerializable("cookDetail");
		packagesub = (Packages) getIntent().getExtras().getSerializable("packagesub");
		listXuanOk = (List<CookGreedItem>) getIntent().getExtras().getSerializable("listXuanOk");
		recipe_num = getIntent().getIntExtra("recipe_num", 0);
		detailTimeFormat = getIntent().getExtras().getString("detailTimeFormat");
		enough10 = getIntent().getExtras().getBoolean("enough10");
		// initView must run first because it finds the views initData writes to, and it already
		// needs detailTimeFormat for the time label.
		initView();
		initData();
	}

	/**
	 * Builds the dish list text, shows tv_tips when only some of recipe_num dishes were chosen,
	 * and picks the package label from selectedCount.
	 */
	private void initData() {
		String dishNames = "";
		if (listXuanOk != null) {
			selectedCount = listXuanOk.size();
			for (int i = 0; i < selectedCount; i++) {
				// Names are joined with two spaces, e.g. two dishes A and B give "A  B  ".
				dishNames += listXuanOk.get(i).getName() + "  ";
			}
			// Zero selections means the chef chooses, so the tip is only for a partial choice such
			// as 2 of 4.
			if (selectedCount < recipe_num && selectedCount != 0) {
				tv_tips.setVisibility(View.VISIBLE);
			}

		}
		if (dishNames.length() > 0) {
			tv_greed_list.setText(dishNames);
		} else {
			tv_greed_list.setText("菜品厨师推荐或自主选择");
		}
		tv_name.setText(cookResult.getName());
		// Throws NumberFormatException unless the per-recipe price is a plain integer string.
		add_price = Integer.parseInt(cookResult.getPer_recipe_price());
		if (selectedCount != 0) {
			// With recipe_num 4: 5 dishes keep the passed package and show "加菜/" plus add_price; 6
			// switch to package index 1; 7 use index 1 plus the surcharge; 8 use index 2.
			if (selectedCount > recipe_num) {
				if (selectedCount == 6) {
					packagesub = cookResult.getPackages().get(1);
					tv_package_name
							.setText(packagesub.getName() + "/" + packagesub.getPrice() + "元");
				} else
				if (selectedCount == 8) {
					packagesub = cookResult.getPackages().get(2);
					tv_package_name
							.setText(packagesub.getName() + "/" + packagesub.getPrice() + "元");
				} else if (selectedCount == 5) {
					tv_package_name.setText(packagesub.getName() + "/" + packagesub.getPrice()
							+ "元" + "  加菜/" + add_price + "元");
				} else
				if (selectedCount == 7) {
					packagesub = cookResult.getPackages().get(1);
					tv_package_name.setText(packagesub.getName() + "/" + packagesub.getPrice()
							+ "元" + "  加菜/" + add_price + "元");
				}
			} else {
				tv_package_name
						.setText(packagesub.getName() + "/" + packagesub.getPrice() + "元");
			}

		} else {
			tv_package_name.setText(packagesub.getName() + "/" + packagesub.getPrice() + "元");
		}
	}

	/**
	 * Finds views, wires listeners and loads the stored address before initData runs.
	 */
	private void initView() {
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(ComUtil.FormatCalenderTime4(detailTimeFormat));
		tv_package_name = (TextView) findViewById(R.id.tv_package_name);
		tv_greed_list = (TextView) findViewById(R.id.tv_greed_list);
		rg_isfood = (RadioGroup) findViewById(R.id.rg_isfood);
		rg_isfood.setOnCheckedChangeListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		ll_address_gone = (LinearLayout) findViewById(R.id.ll_address_gone);
		ll_address_visible = (LinearLayout) findViewById(R.id.ll_address_visible);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		initAddress();

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		tv_desc = (TextView) findViewById(R.id.tv_desc);
		et_desc = (EditText) findViewById(R.id.et_desc);
		// Gaining focus hides the placeholder; hideSoftInput shows it again when the memo is
		// blank.
		et_desc.setOnFocusChangeListener(new OnFocusChangeListener() {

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
				// Warns on each edit once the memo reaches 100 characters; the text itself is not
				// cut here.
				if (et_desc.getText().toString().length() >= 100) {
					MainToast.show(CookPromptlyActivity.this, "备注最多可输入100字", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves ingredient at its current value, 0 by default.
		switch (checkedId) {
		case R.id.rbtn_true:
			ingredient = 0;
			break;
		case R.id.rbtn_false:
			ingredient = 1;
			break;
		}

	}

	/**
	 * An address counts as present only when the stored getXiaoQu value is non-empty; the other
	 * fields come from PrefUtil as stored.
	 */
	private void initAddress() {
		PrefUtil pp = PrefUtil.getInstance(CookPromptlyActivity.this);
		if (pp.getXiaoQu() != null && pp.getXiaoQu().length() > 0) {
			isNoAddress = false;
			ll_address_gone.setVisibility(View.GONE);
			ll_address_visible.setVisibility(View.VISIBLE);
			addresses = new Addresses(pp.getUserAddressId(), "", pp.getName(), pp.getPhone(),
					pp.getArea(), pp.getXiaoQu(), pp.getDoor(), "", "");
			setAddress(addresses);
		} else {
			isNoAddress = true;
			ll_address_gone.setVisibility(View.VISIBLE);
			ll_address_visible.setVisibility(View.GONE);
		}

	}

	private void setAddress(Addresses addresses) {
		tv_user_name.setText(addresses.getName());
		tv_user_phone.setText(addresses.getPhone());
		// Community and door number are concatenated with no separator.
		tv_user_address.setText(addresses.getCommunity() + addresses.getDoor_number());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_address:
			// A null UID means not logged in; the login result comes back under loginRequest and
			// reloads the stored address.
			if (PrefUtil.getInstance(this).getUID() == null) {
				MainToast.show(CookPromptlyActivity.this, "您还没有登录，请先登录",
						Toast.LENGTH_SHORT);
				startActivityForResult(
						new Intent(CookPromptlyActivity.this, LoginActivity.class), loginRequest);
			} else {
				Intent intent = new Intent(CookPromptlyActivity.this, CookAddressListActivity.class);
				if (addresses != null) {
					intent.putExtra("userAddressId", addresses.getId());
				}
				startActivityForResult(intent, addressRequestCode);
			}

			break;
		case R.id.btn_submit:

			// Checks run in order (login, address, time, package) and the first failure shows a
			// toast and stops the submit.
			if (PrefUtil.getInstance(this).getUID() == null) {
				MainToast.show(CookPromptlyActivity.this, "您还没有登录，请先登录",
						Toast.LENGTH_SHORT);
				startActivityForResult(
						new Intent(CookPromptlyActivity.this, LoginActivity.class), loginRequest);
				break;
			}
			if (addresses == null) {
				MainToast.show(CookPromptlyActivity.this, "请添加服务地址", Toast.LENGTH_SHORT);
				break;
			}
			if (detailTimeFormat == null || detailTimeFormat.trim().length() <= 0) {
				MainToast.show(CookPromptlyActivity.this, "请选择用餐时间", Toast.LENGTH_SHORT);
				break;
			}
			if (packagesub == null) {
				MainToast.show(CookPromptlyActivity.this, "请选择做几个菜", Toast.LENGTH_SHORT);
				break;
			}
			// Disabled against double submission; error and failure paths enable it again, success
			// leaves it disabled while the payment screen opens.
			btn_submit.setEnabled(false);
			// IdentityHashMap compares keys by reference, so literal keys stay single entries
			// while each new String key below adds its own entry.
			IdentityHashMap<String, String> map = new IdentityHashMap<String, String>();
			map.put("date", detailTimeFormat);
			// Joins id and float price, e.g. id 12 and price 120 give "12-120.0".
			map.put("package", packagesub.getId() + "-" + getPrive());
			map.put("area", addresses.getArea());
			map.put("community", addresses.getCommunity());
			map.put("door_number", addresses.getDoor_number());
			map.put("name", addresses.getName());
			map.put("kitchener_id", cookResult.getId());
			map.put("phone", addresses.getPhone());
			map.put("ver", "2");
			map.put("memo", et_desc.getText().toString());
			map.put("ingredient", ingredient + "");
			map.put("app", "2");
			if (enough10) {
				String[] recipeIds = new String[listXuanOk.size()];
				for (int i = 0; i < listXuanOk.size(); i++) {
					recipeIds[i] = listXuanOk.get(i).getId();
					// A literal key would be the same interned reference on each pass and replace
					// the previous id; new String keeps one recipe_id[] entry per dish.
					map.put(new String("recipe_id[]"), recipeIds[i]);
				}
			}
			NetUtil.post(this, "https://www.kitchen-service.example/api/bespeak/save", map, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					cusProDialog.setMsg("提交订单中...");
					cusProDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					cusProDialog.dismiss();
					JSONObject jsonObject;
					try {
						// Unicode escapes are expanded before the JSON is parsed.
						jsonObject = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
						// Only Constant.RESULT_OK counts as success; the order id is read from the
						// "data" object.
						if (jsonObject.getInt("code") == Constant.RESULT_OK) {
							Intent intent = new Intent(CookPromptlyActivity.this,
									PayPromptlyActivity.class);
							intent.putExtra("isprom", false);
							intent.putExtra("isorder", false);
							Order order = new Order();
							intent.putExtra("orderid",
									order.parseJson(jsonObject.getJSONObject("data")).getId());
							startActivity(intent);
						} else {
							MainToast.show(CookPromptlyActivity.this,
									jsonObject.getString("error"), Toast.LENGTH_SHORT);
							btn_submit.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						btn_submit.setEnabled(true);
						MainToast.show(CookPromptlyActivity.this, getResources().getString(R.string.app_error),
								Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					btn_submit.setEnabled(true);
					cusProDialog.dismiss();
					MainToast.show(CookPromptlyActivity.this, getResources().getString(R.string.netFail),
							Toast.LENGTH_SHORT);
				}
			});
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is required; a cancelled address screen leaves the current address untouched.
		if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
			addresses = (Addresses) data.getExtras().getSerializable("address");
			setAddress(addresses);
			// Shown in place of the empty row; onResume no longer reloads the (empty) stored address.
			isNoAddress = false;
			ll_address_gone.setVisibility(View.GONE);
			ll_address_visible.setVisibility(View.VISIBLE);
		}
		// After a successful login the stored address may now exist, so it is read again.
		if (requestCode == loginRequest && resultCode == RESULT_OK) {
			initAddress();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event still goes to super so the tapped view
		// handles it as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside its window bounds;
	 * e.g. a field at left 20, top 300, 400 wide and 100 high returns false for (50,350) and true
	 * for (50,400), since the edges count as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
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
			// Whitespace-only memo text counts as empty and brings the placeholder back.
			if (et_desc.getText().toString().trim().length() == 0) {
				tv_desc.setVisibility(View.VISIBLE);
			}
			// Clearing focus lets the next tap on the field fire onFocusChange again.
			et_desc.clearFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Covers coming back with an address stored elsewhere; once an address is set, the loaded
		// one is kept.
		if (isNoAddress) {
			initAddress();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * Price sent with the order. Without enough10 it is just the package price. With it, one dish
	 * over the package count adds per-recipe price, e.g. 5 dishes on a 4-dish package at 100 plus
	 * 20 gives 120; 6 or 8 dishes beyond the package switch to the price of package index 1 or 2.
	 */
	float getPrive() {
		// parseFloat accepts decimal prices, whereas the index 1 and 2 prices below go through
		// parseInt.
		float price = Float.parseFloat(packagesub.getPrice());
		if (enough10) {

			int selectOkcount = listXuanOk.size();// 选择结果个数
			int packageRecipeCount = Integer.parseInt(packagesub.getRecipe_num());// 套餐个数
			// Checked first, so a count exactly one above the package always takes the surcharge,
			// even at 6 or 8.
			if (selectOkcount - packageRecipeCount == 1) {
				price = price + add_price;
			} else if (selectOkcount > packageRecipeCount && selectOkcount == 6) {
				price = Integer.parseInt(cookResult.getPackages().get(1).getPrice());
			} else if (selectOkcount > packageRecipeCount && selectOkcount == 8) {
				price = Integer.parseInt(cookResult.getPackages().get(2).getPrice());
			}

		}
		return price;
	}

}
