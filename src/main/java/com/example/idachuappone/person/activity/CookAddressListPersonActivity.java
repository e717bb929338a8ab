/*
 * Lists the user's saved addresses, loading them through AddressMethod.getAddressList and handing
 * the parsed UserInfo list to CookAddressAdapter after each successful load. Row 0 is drawn as the
 * home entry. When isupdateposition is set, the next successful load also copies that first
 * address into PrefUtil and clears the flag. Tapping a row opens SelectAddressActivity, and
 * long-pressing one confirms and then posts a delete. The add button opens AddAddressActivity for
 * a result. Each change path sets AppShareData.isRefreshAddressChoose and calls initDate() again,
 * and onResume reloads when AppShareData.isRefreshAddress is set.
 */
package com.example.idachuappone.person.activity;

import android.app.AlertDialog;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CookAddressListPersonActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private LinearLayout ll_no_network;
	private Button btn_index;
	private Button btn_back;
	
	private LinearLayout ll_no_data;
	/**
	 * True when the last successful load returned no addresses. It is passed to AddAddressActivity
	 * as the "isNoData" extra.
	 */
	private boolean isNoData;
	
	private ListView Lv_address_list;
	
	private CookAddressAdapter adapter;
	/** 网络加载的dialog */
	private CusProSmallBgDialog cusProDialog;
	private UserInfo userInfo;
	/**
	 * Raised by onActivityResult or onResume, and read and cleared only inside the success
	 * callback of initDate().
	 */
	private boolean isupdateposition = false;// 是否需要把第一条地址保存到本地

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_address_list_person);
		cusProDialog = new CusProSmallBgDialog(this);
		// Cancelling only dismisses the dialog. Nothing here stops the request, so its callback
		// can still run afterwards.
		cusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cusProDialog.dismiss();
			}
		});
		initView();
		initDate();
	}
	
	/**
	 * A successful response hides the no-network panel. Code RESULT_OK parses "data" into a new
	 * UserInfo, RESULT_ERROR shows the server's "error" text, and any other code changes nothing.
	 * A JSONException is only logged, so the current list stays on screen.
	 */
	private void initDate(){
		AddressMethod.getAddressList(this, cusProDialog, new AddressMethod.SetAddress() {
			
			@Override
			public void onSuccess(String result) {
				ll_no_network.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(result));
                    if(jsonObject.getInt("code") == Constant.RESULT_OK){
                        userInfo = new UserInfo();
                        userInfo.parseJson(jsonObject.getJSONObject("data"));
                        // Both branches call initAdapter(0), so the adapter always gets the newly
                        // parsed list. A null list shows zero rows, because getCount returns 0 for
                        // null.
                        if (userInfo.getAddresses() != null && userInfo.getAddresses().size() > 0) {
                            initAdapter(0);
                            ll_no_data.setVisibility(View.GONE);
                            isNoData = false;
                            if (isupdateposition) {
                                PrefUtil prefUtil = PrefUtil
                                        .getInstance(CookAddressListPersonActivity.this);
                                // The coordinate is stored as "lng,lat". For example, lng 116.3
                                // and lat 39.9 are saved as "116.3,39.9".
                                prefUtil.setFimallyLocateCoor(userInfo
                                        .getAddresses().get(0).getLng()
                                        + ","
                                        + userInfo.getAddresses().get(0).getLat());
                                prefUtil.setArea(userInfo.getAddresses().get(0)
                                        .getArea());
                                prefUtil.setXiaoQu(userInfo.getAddresses()
                                        .get(0).getCommunity());
                                prefUtil.setDoor(userInfo.getAddresses().get(0)
                                        .getDoor_number());
                                prefUtil.setName(userInfo.getAddresses().get(0)
                                        .getName());
                                prefUtil.setUserAddressId(userInfo.getAddresses()
                                        .get(0).getId());
                                prefUtil.setPhone(userInfo.getAddresses().get(0)
                                        .getPhone());
                                // Clearing the flag limits the preference copy to the first
                                // successful load after it was raised.
                                isupdateposition = false;
                            }
                        } else {
                            initAdapter(0);
                            ll_no_data.setVisibility(View.VISIBLE);
                            isNoData = true;
                        }
                    }else if(jsonObject.getInt("code") == Constant.RESULT_ERROR){
                        MainToast.show(CookAddressListPersonActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			
			@Override
			public void onFail() {
				// The no-network panel is clickable, and onClick retries initDate() from it.
				ll_no_network.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Reads userInfo, so it is called only after the response has been parsed into a new UserInfo.
	 */
	private void initAdapter(int index){
		adapter.setIndex(index);
		adapter.setList(userInfo.getAddresses());
		adapter.notifyDataSetChanged();
	}
	
	private void initView(){
		ll_no_network = (LinearLayout) findViewById(R.id.ll_no_network);
		ll_no_network.setOnClickListener(this);
		
		btn_index = (Button) findViewById(R.id.btn_index);
		btn_index.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		// The list view gets both click and long-click listeners, so a tap selects a row and a
		// long press deletes it.
		Lv_address_list = (ListView) findViewById(R.id.Lv_address_list);
		Lv_address_list.setOnItemClickListener(this);
		Lv_address_list.setOnItemLongClickListener(this);
		adapter = new CookAddressAdapter(this);
		Lv_address_list.setAdapter(adapter);
		
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_no_network:
			initDate();
			break;
		case R.id.btn_index:
			Intent intent = new Intent(this, AddAddressActivity.class);
			// Request code 2 matches the branch in onActivityResult that reads the returned
			// "isNoData" extra.
			intent.putExtra("isNoData", isNoData);
			startActivityForResult(intent, 2);
			break;
		// Unlike the hardware back key in onKeyDown, this finishes without calling setResult.
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Back sets RESULT_OK before finishing, so the caller can refresh. Other keys keep their
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a true "isupdateposition" extra raises the flag. A false one leaves a pending true
		// flag in place.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			boolean updatePosition = data.getBooleanExtra("isupdateposition", false);
			if (updatePosition) {
				isupdateposition = updatePosition;
			}
			AppShareData.isRefreshAddressChoose = true;
			initDate();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// A true "isNoData" extra raises isupdateposition, so the reload below copies address
			// 0 into PrefUtil.
			boolean wasNoData = data.getBooleanExtra("isNoData", false);
			if (wasNoData) {
				isupdateposition = wasNoData;
			}
			AppShareData.isRefreshAddressChoose = true;
			initDate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes userInfo's address list, which is the same list the adapter
		// displays. The whole Addresses object goes along as a Serializable extra.
		Intent intent = new Intent(this, SelectAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", userInfo.getAddresses().get(position));
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes the long press, so onItemClick is not also fired for it.
		new AlertDialog.Builder(this).setMessage("您确定要删除这条历史地址吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, String> map = new HashMap<String, String>();
				// The final position is captured when the dialog opens and is read again when the
				// user confirms. The id comes from the list as it stands at that moment.
				map.put("id", userInfo.getAddresses().get(position).getId());
				// onStart shows the progress dialog, and both onSuccess and onFailure dismiss it.
				// Code RESULT_OK triggers a full reload. Otherwise the server's "error" text is
				// shown, a parse failure shows app_error, and a network failure shows netFail.
				NetUtil.post(CookAddressListPersonActivity.this, 
						"https://www.app-service.example/api/user/address/delete", map,
						new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						cusProDialog.setMsg("删除地址中...");
						cusProDialog.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cusProDialog.dismiss();
						String json = NetUtil.unescapeUnicode(responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								AppShareData.isRefreshAddressChoose = true;
								initDate();
							}else {
								MainToast.show(CookAddressListPersonActivity.this, 
										jsonObject.getString("error"), 
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(CookAddressListPersonActivity.this, 
									getString(R.string.app_error), 
									Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						cusProDialog.dismiss();
						MainToast.show(CookAddressListPersonActivity.this, 
								getResources().getString(R.string.netFail), 
								Toast.LENGTH_SHORT);
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
		return true;
	}
	
	/**
	 * Keeps the list reference given to setList and reads from it on every call. The index set
	 * through setIndex is stored but not read in getView.
	 */
	class CookAddressAdapter extends BaseAdapter {
		private Context context;
		private List<Addresses> list;
		private int index;

		public void setIndex(int index) {
			this.index = index;
		}

		public void setList(List<Addresses> list) {
			this.list = list;
		}

		public CookAddressAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Zero rows while no list has been set yet, so the list view stays empty before the
			// first load.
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

		/**
		 * Row views are recycled, with the ViewHolder cached in the view's tag. Each branch below
		 * therefore sets every styled property, or a reused home row would keep its white text and
		 * visible check icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LinearLayout.inflate(context,
						R.layout.simple_cook_address_list_person, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.ll_default = (LinearLayout) convertView
						.findViewById(R.id.ll_default);
				viewHolder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Addresses addresses = list.get(position);
			// Community and door number are joined with no separator. For example, "Garden A" and
			// "3-101" become "Garden A3-101".
			String address = addresses.getCommunity() + addresses.getDoor_number();
			// Row 0 gets white text, the main-colour background, a visible check icon and the "[家]
			// " prefix. Every other row gets title-coloured text on white with the icon hidden.
			if (position == 0) {
				viewHolder.tv_name.setTextColor(getResources().getColor(R.color.white));
				viewHolder.tv_phone.setTextColor(getResources().getColor(R.color.white));
				viewHolder.tv_address.setTextColor(getResources().getColor(R.color.white));
				viewHolder.img_check.setImageResource(R.drawable.icon_choice01);
				viewHolder.tv_address.setText("[家] " + address);
				viewHolder.ll_default.setBackgroundResource(R.color.color_two_main);
				viewHolder.img_check.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_name.setTextColor(getResources().getColor(R.color.color_two_title_txt));
				viewHolder.tv_phone.setTextColor(getResources().getColor(R.color.color_two_title_txt));
				viewHolder.tv_address.setTextColor(getResources().getColor(R.color.color_two_title_txt));
				viewHolder.img_check.setImageResource(R.drawable.icon_choice02);
				viewHolder.ll_default.setBackgroundResource(R.color.white);
				viewHolder.img_check.setVisibility(View.GONE);
				viewHolder.tv_address.setText(address);
			}
			
			viewHolder.tv_name.setText(addresses.getName());
			viewHolder.tv_phone.setText(addresses.getPhone());
			return convertView;
		}
	}
	
	/**
	 * Holds the row's child views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView tv_address;
		TextView tv_name;
		TextView tv_phone;
		ImageView img_check;
		LinearLayout ll_default;
	}
	
	/**
	 * Reloads at most once per raised AppShareData.isRefreshAddress, because the flag is cleared
	 * here. initDate() is called before isupdateposition is set, and the flag is only read later
	 * in the success callback.
	 */
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (AppShareData.isRefreshAddress) {
			initDate();
			isupdateposition = true;
			AppShareData.isRefreshAddressChoose = true;
			AppShareData.isRefreshAddress = false;
		}
    };
    /**
     * Pairs with MobclickAgent.onResume so the analytics session for this screen is closed.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    };
}
