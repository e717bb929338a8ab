/*
 * Lets the user pick a service address from their saved list and returns the chosen Addresses as
 * the "address" extra with RESULT_OK. initDate fetches the list through
 * AddressMethod.getAddressList and fills userInfo. It then fills the inner adapter, which shows a
 * check on the row whose id matches userAddressId; that id starts from the launching intent. An
 * empty list prompts the user to add an address in AddAddressActivity (request 1). When that
 * returns OK, the list is reloaded, and the first address may be written to PrefUtil as the
 * default. Tapping a row, the back button and the back key all set a result and finish, unless no
 * addresses are loaded.
 */
package com.example.idachuappone.person.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.person.method.AddressMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址选择界面
 * 
 */
public class CookAddressListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView Lv_address_list;
	private CookAddressAdapter adapter;

	private Button btn_back, btn_index;
	private LinearLayout ll_no_network, ll_no_data;
	/**
	 * The selected address id as a string. It starts from the "userAddressId" intent extra and
	 * onItemClick replaces it. initAdapter parses it as an int, while backSetAddress compares it
	 * as a string.
	 */
	private String userAddressId;
	private UserInfo userInfo;
	private CusProSmallBgDialog cusProDialog;
	/**
	 * Set when a load returns no addresses. Together with isupdateposition, it makes the next
	 * non-empty load save the first address as the default in PrefUtil, and both flags are cleared
	 * after that save.
	 */
	private boolean isNoData;
	private boolean isupdateposition = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_address_list);
		cusProDialog = new CusProSmallBgDialog(this);
		// Cancelling the loading dialog only dismisses it; this handler does nothing else.
		cusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cusProDialog.dismiss();
			}
		});
		userAddressId = getIntent().getStringExtra("userAddressId");
		initView();
		initDate();
	}

	private void initDate() {
		AddressMethod.getAddressList(this, cusProDialog, new AddressMethod.SetAddress() {

			@Override
			public void onSuccess(String result) {
				ll_no_network.setVisibility(View.GONE);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(
							NetUtil.unescapeUnicode(result));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						userInfo = new UserInfo();
						userInfo.parseJson(jsonObject.getJSONObject("data"));
						if (userInfo.getAddresses() != null
								&& userInfo.getAddresses().size() > 0) {
							ll_no_data.setVisibility(View.GONE);
							initAdapter();
							// 将第一个地址保存为默认地址
							if (isupdateposition || isNoData) {
								PrefUtil prefUtil = PrefUtil
										.getInstance(CookAddressListActivity.this);
								// The coordinate is stored as "lng,lat": lng 116.4 and lat 39.9
								// become "116.4,39.9". The other PrefUtil fields are taken from
								// the same first address.
								prefUtil.setFimallyLocateCoor(userInfo
										.getAddresses().get(0).getLng()
										+ ","
										+ userInfo.getAddresses().get(0)
												.getLat());
								prefUtil.setArea(userInfo.getAddresses().get(0)
										.getArea());
								prefUtil.setXiaoQu(userInfo.getAddresses()
										.get(0).getCommunity());
								prefUtil.setDoor(userInfo.getAddresses().get(0)
										.getDoor_number());
								prefUtil.setName(userInfo.getAddresses().get(0)
										.getName());
								prefUtil.setUserAddressId(userInfo
										.getAddresses().get(0).getId());
								prefUtil.setPhone(userInfo.getAddresses()
										.get(0).getPhone());
								isupdateposition = false;
								isNoData = false;
							}
						} else {
							// Because of this flag, once the user adds an address through the
							// dialog and the list reloads, that first address is saved as the
							// default.
							isNoData = true;
							ll_no_data.setVisibility(View.VISIBLE);
							showNoAddressDialog();
						}
					} else {
						MainToast.show(CookAddressListActivity.this,
								jsonObject.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					// A JSON parse error is only printed. The no-network panel has already been
					// hidden and nothing else changes.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
				ll_no_network.setVisibility(View.VISIBLE);
			}
		});
	}

	// 显示没有地址的对话框，提示设置地址,取消则finish掉
	private void showNoAddressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\n" + "您还没有设置服务地址" + "\n");
		builder.setPositiveButton("去设置",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CookAddressListActivity.this, AddAddressActivity.class);// 跳转到AddAddressActivity去添加地址
						CookAddressListActivity.this.startActivityForResult(intent,
								1);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		Dialog dialog = builder.create();
		// Backing out of the dialog finishes this screen like "取消"; after "去设置" it stays open
		// for the add-address result.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	private void initAdapter() {
		adapter.setList(userInfo.getAddresses());
		try {
			// A null or non-numeric id falls back to 0. setUserAddressId then checks the first row
			// unless some address has id 0. An id of "12" with list ids 5 and 8 also selects 5.
			adapter.setUserAddressId(Integer.parseInt(userAddressId));
		} catch (Exception e) {
			adapter.setUserAddressId(0);
		}
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		ll_no_network = (LinearLayout) findViewById(R.id.ll_no_network);
		ll_no_network.setOnClickListener(this);
		btn_index = (Button) findViewById(R.id.btn_index);
		btn_index.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		Lv_address_list = (ListView) findViewById(R.id.Lv_address_list);
		Lv_address_list.setOnItemClickListener(this);
		adapter = new CookAddressAdapter(this);
		Lv_address_list.setAdapter(adapter);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			backSetAddress();
			break;
		case R.id.btn_index:
			intent = new Intent(this, CookAddressListPersonActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.ll_no_network:
			initDate();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The extra is copied only when true, so an earlier true value is not overwritten
				// by a later false.
				boolean updatePosition = data.getBooleanExtra("isupdateposition", false);
				if (updatePosition) {
					isupdateposition = updatePosition;
				}
				initDate();
			}
			// Cancelling the add-address screen also closes this one. Results for request code 2,
			// started by btn_index, get no handling here.
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Binds addresses to rows. Row 0 is always styled as the home address, with "[家]", the main
	 * colour and the icon_choice01 image. The check image is visible only on the row whose numeric
	 * id equals userAddressId.
	 */
	private class CookAddressAdapter extends BaseAdapter {

		private List<Addresses> list;
		private int userAddressId;

		public void setUserAddressId(int userAddressId) {
			// The list must be set and non-empty before this is called. Every id is parsed with
			// Integer.parseInt, so non-numeric ids throw here.
			for (int i = 0; i < list.size(); i++) {
				if (userAddressId == Integer.parseInt(list.get(i).getId())) {
					this.userAddressId = userAddressId;
					return;
				}
			}
			// When no id matches, the first address becomes the checked one.
			this.userAddressId = Integer.parseInt(list.get(0).getId());
		}

		public void setList(List<Addresses> list) {
			this.list = list;
		}

		private Context context;

		public CookAddressAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LinearLayout.inflate(context,
						R.layout.simple_cook_address_list_person, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.img_check = (ImageView) convertView
						.findViewById(R.id.img_check);
				viewHolder.ll_default = (LinearLayout) convertView
						.findViewById(R.id.ll_default);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Addresses addresses = list.get(position);
			String address = addresses.getCommunity()
					+ addresses.getDoor_number();

			// Styling depends only on position, so the home row stays highlighted whichever row is
			// checked. Both branches set every colour so that recycled views lose stale styles.
			if (position == 0) {
				viewHolder.tv_name.setTextColor(getResources().getColor(
						R.color.white));
				viewHolder.tv_phone.setTextColor(getResources().getColor(
						R.color.white));
				viewHolder.tv_address.setTextColor(getResources().getColor(
						R.color.white));
				viewHolder.img_check.setImageResource(R.drawable.icon_choice01);
				viewHolder.tv_address.setText("[家] " + address);
				viewHolder.ll_default
						.setBackgroundResource(R.color.color_two_main);
			} else {
				viewHolder.tv_name.setTextColor(getResources().getColor(
						R.color.color_two_title_txt));
				viewHolder.tv_phone.setTextColor(getResources().getColor(
						R.color.color_two_title_txt));
				viewHolder.tv_address.setTextColor(getResources().getColor(
						R.color.color_two_title_txt));
				viewHolder.img_check.setImageResource(R.drawable.icon_choice02);
				viewHolder.ll_default
						.setBackgroundResource(R.color.white);
				viewHolder.tv_address.setText(address);
			}

			// The visibility is set in both branches because convertView may be a recycled row
			// that still shows an earlier check.
			if (userAddressId == Integer.parseInt(addresses.getId())) {
				viewHolder.img_check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img_check.setVisibility(View.GONE);
			}
			viewHolder.tv_name.setText(addresses.getName());
			viewHolder.tv_phone.setText(addresses.getPhone());
			return convertView;
		}

	}

	private class ViewHolder {
		private LinearLayout ll_default;
		private TextView tv_name;
		private TextView tv_phone;
		private TextView tv_address;
		private ImageView img_check;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The adapter is redrawn with the new check before the result is set and the screen
		// finishes.
		userAddressId = userInfo.getAddresses().get(position).getId();
		initAdapter();
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", userInfo.getAddresses().get(position));
		data.putExtras(bundle);
		this.setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current selection instead of the default behaviour. If no addresses are
		// loaded, backSetAddress closes the screen without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSetAddress();
			return true;
		}
		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	public void backSetAddress() {
		if (userInfo == null || userInfo.getAddresses() == null
				|| userInfo.getAddresses().size() <= 0) {
			finish();
			return;
		}
		// Index 0 is used when userAddressId is null, empty or not found. With id "7" and list ids
		// "3" and "7", the loop picks index 1.
		int index = 0;
		if (userAddressId != null && userAddressId.length() > 0) {
			for (int i = 0; i < userInfo.getAddresses().size(); i++) {
				if (userAddressId.equals(userInfo.getAddresses().get(i).getId())) {
					index = i;
					break;
				}
			}
		}

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", userInfo.getAddresses().get(index));
		data.putExtras(bundle);
		this.setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is cleared after the reload, so each time it is set it causes a single refetch.
		if (AppShareData.isRefreshAddressChoose) {
			initDate();
			AppShareData.isRefreshAddressChoose = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
