/*
 * Collects a new address: the community name comes back from AddressSearchListActivity, the rest
 * is typed in, then it is validated and posted through AddressMethod. On success it sets the
 * shared address-choice refresh flag; when the caller said the user had no address yet, it also
 * fetches the address list and stores its first entry as the local default before returning.
 * Either way it finishes with RESULT_OK carrying isNoData, so the caller can tell whether the
 * default changed.
 */
package com.example.idachuappone.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.person.method.AddressMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 我的地址管理--添加地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_address_dizi, et_name, et_phone;
	private TextView et_address_xiaoqu;
	/**
	 * One dialog is passed to both AddressMethod calls, the add and the default fetch.
	 */
	private CusProSmallBgDialog cusProDialog;
	private boolean isNoData;// 用户还没有地址时，新地址即默认地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_update_address);
		cusProDialog = new CusProSmallBgDialog(this);
		// A missing extra means false, a normal add that leaves the stored default alone.
		isNoData = getIntent().getBooleanExtra("isNoData", false);
		((TextView) findViewById(R.id.tv_title)).setText("添加地址");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_index)).setOnClickListener(this);
		et_address_xiaoqu = (TextView) findViewById(R.id.et_address_xiaoqu);
		et_address_xiaoqu.setOnClickListener(this);
		et_address_dizi = (EditText) findViewById(R.id.et_address_dizi);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// Prefilled with the login phone; the user may change it and it is still checked on save.
		et_phone.setText(PrefUtil.getInstance(this).getLoginPhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.et_address_xiaoqu:
			// Request code 555 is matched in onActivityResult to receive the chosen community
			// name.
			startActivityForResult(new Intent(this, AddressSearchListActivity.class), 555);
			break;
		case R.id.btn_index:
			save();
			break;
		}
	}

	/**
	 * Checks fields in order and stops at the first failure with its own toast: community, detail,
	 * name, then a cellphone check on the phone; only after all pass does it show the dialog and
	 * send the request.
	 */
	private void save() {
		String xiaoqu = et_address_xiaoqu.getText().toString().trim();
		String dizi = et_address_dizi.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (xiaoqu.length() == 0) {
			MainToast.show(this, "请选择小区地址", Toast.LENGTH_SHORT);
			return;
		}
		if (dizi.length() == 0) {
			MainToast.show(this, "请补充详情地址", Toast.LENGTH_SHORT);
			return;
		}
		if (name.length() == 0) {
			MainToast.show(this, "请填写姓名", Toast.LENGTH_SHORT);
			return;
		}
		if (!CheckUtil.isCellphone(phone)) {
			MainToast.show(this, "请填写正确的手机号码", Toast.LENGTH_SHORT);
			return;
		}
		cusProDialog.setMsg("添加地址中...");
		cusProDialog.show();
		// Fields this form does not collect are passed as empty strings.
		Addresses address = new Addresses("", "", name, phone, "", xiaoqu, dizi, "", "");
		AddressMethod.addAddress(this, address, cusProDialog, new AddressMethod.SetAddress() {
			@Override
			public void onSuccess(String json) {
				try {
					// The body is unescaped before parsing; a parse error or a missing code lands
					// in the catch and shows the generic app error, leaving the form open.
					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(json));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						MainToast.show(AddAddressActivity.this, "地址添加成功", Toast.LENGTH_SHORT);
						// Tells anything reading isRefreshAddressChoose that the address set has
						// changed.
						AppShareData.isRefreshAddressChoose = true;
						// A first address has to become the default, which needs the server's copy
						// with its id and coordinates, so done() waits until that fetch ends.
						if (isNoData) {
							saveDefault();
						} else {
							done();
						}
					} else {
						MainToast.show(AddAddressActivity.this, jsonObject.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MainToast.show(AddAddressActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFail() {
				MainToast.show(AddAddressActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
	}

	// 第一条地址：从服务器取回（带坐标）并保存为本地默认地址
	private void saveDefault() {
		AddressMethod.getAddressList(this, cusProDialog, new AddressMethod.SetAddress() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(json));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						UserInfo userInfo = new UserInfo();
						userInfo.parseJson(jsonObject.getJSONObject("data"));
						// An empty or missing list leaves the stored default untouched.
						if (userInfo.getAddresses() != null && userInfo.getAddresses().size() > 0) {
							Addresses defaultAddress = userInfo.getAddresses().get(0);
							PrefUtil prefUtil = PrefUtil.getInstance(AddAddressActivity.this);
							// Coordinates are stored as lng,lat in one string, e.g. 116.4,39.9.
							prefUtil.setFimallyLocateCoor(defaultAddress.getLng() + "," + defaultAddress.getLat());
							prefUtil.setArea(defaultAddress.getArea());
							prefUtil.setXiaoQu(defaultAddress.getCommunity());
							prefUtil.setDoor(defaultAddress.getDoor_number());
							prefUtil.setName(defaultAddress.getName());
							prefUtil.setUserAddressId(defaultAddress.getId());
							prefUtil.setPhone(defaultAddress.getPhone());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// done() runs after success, a non-OK code or a parse error, and onFail calls it
				// too, so the screen closes once this request answers.
				done();
			}

			@Override
			public void onFail() {
				done();
			}
		});
	}

	/**
	 * Both extras carry the same isNoData value, so the caller sees true in each only when this
	 * was the user's first address.
	 */
	private void done() {
		Intent intent = new Intent();
		intent.putExtra("isNoData", isNoData);
		intent.putExtra("isupdateposition", isNoData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel or a null intent leaves the community field as it was.
		if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
			et_address_xiaoqu.setText(data.getStringExtra("addressname"));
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
