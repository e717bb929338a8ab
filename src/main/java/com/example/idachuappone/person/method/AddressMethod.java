/*
 * Wraps the server calls for a user's addresses: making one the default, editing one, adding one,
 * fetching the user info that holds the address list, and a geocoder lookup for an address string.
 * Each method posts or gets asynchronously and reports back through the SetAddress callback. Only
 * setAddress parses the reply: it writes the chosen address into PrefUtil before reporting
 * success. The other methods hand the raw body to the caller, which must read the result code
 * itself. setAddress and getAddressList show the passed dialog themselves. updateAddress and
 * addAddress only dismiss it, so the caller has to show it first, and getLocation never touches a
 * dialog.
 */
package com.example.idachuappone.person.method;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressMethod {
	public static void setAddress(final Context context, final Addresses addresses,
			final CusProSmallBgDialog cusProDialog, final SetAddress setAddress) {
		cusProDialog.setMsg("设置地址中...");
		cusProDialog.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", addresses.getId());

		// The server only needs the id to mark this address as the default; the other fields are
		// cached locally below.
		NetUtil.post(context, "https://www.chef-home.example/api/user/address/default", map,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cusProDialog.dismiss();

						Log.e("a", NetUtil.unescapeUnicode(responseInfo.result));

						String json = NetUtil.unescapeUnicode(responseInfo.result);
						try {
							JSONObject obj = new JSONObject(json);
							// Only a code equal to Constant.RESULT_OK runs the caching and
							// onSuccess. Any other code closes the dialog and calls neither
							// onSuccess nor onFail.
							if (obj.getInt("code") == Constant.RESULT_OK) {
								// Stored as "lng,lat", longitude first. This is the order
								// ComUtil.getTwoSum splits on the comma and passes on to
								// getDistance as (longitude, latitude).
								PrefUtil.getInstance(context).setFimallyLocateCoor(
										addresses.getLng() + ","
												+ addresses.getLat());
								PrefUtil.getInstance(context).setArea(
										addresses.getArea());
								PrefUtil.getInstance(context).setXiaoQu(
										addresses.getCommunity());
								PrefUtil.getInstance(context).setDoor(
										addresses.getDoor_number());
								PrefUtil.getInstance(context).setPhone(
										addresses.getPhone());
								PrefUtil.getInstance(context).setName(
										addresses.getName());
								PrefUtil.getInstance(context).setUserAddressId(
										addresses.getId());

								// The caller gets an empty string, not the body, because the
								// useful data has already been written to PrefUtil.
								setAddress.onSuccess("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(context, "暂无数据", Toast.LENGTH_SHORT);
							setAddress.onFail();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cusProDialog.dismiss();
						MainToast.show(context, context.getResources().getString(
								R.string.netFail), Toast.LENGTH_SHORT);
						setAddress.onFail();
					}
				});
	}
	
	//更新地址 
	public static void updateAddress(final Context context, final Addresses addresses, final CusProSmallBgDialog cusProDialog, final SetAddress setAddress){
		
		// Sends the id plus every editable field, so the server receives the full current values
		// and not only the changed ones.
		Map<String,String> map = new HashMap<String,String>();
		map.put("id",addresses.getId());
		map.put("area",addresses.getArea());
		map.put("community",addresses.getCommunity());
		map.put("door_number",addresses.getDoor_number());
		map.put("name",addresses.getName());
		map.put("phone",addresses.getPhone());
		NetUtil.post(context, "https://www.chef-home.example/api/user/address/edit", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				cusProDialog.dismiss();
				// Raw body, unparsed; a non-OK server code still arrives through onSuccess.
				setAddress.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				cusProDialog.dismiss();
				setAddress.onFail();
			}
		});
		
	}
	//添加地址
	public static void addAddress(final Context context, final Addresses addresses, final CusProSmallBgDialog cusProDialog, final SetAddress setAddress){
		
		// Same fields as updateAddress but without an id, since the address does not exist yet.
		Map<String,String> map = new HashMap<String,String>();
		map.put("area",addresses.getArea());
		map.put("community",addresses.getCommunity());
		map.put("door_number",addresses.getDoor_number());
		map.put("name",addresses.getName());
		map.put("phone",addresses.getPhone());
		NetUtil.post(context, "https://www.chef-home.example/api/user/address/add", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				cusProDialog.dismiss();
				setAddress.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				cusProDialog.dismiss();
				setAddress.onFail();
			}
		});
		
	}
	
	public static void getAddressList(final Context context,
			final CusProSmallBgDialog cusProDialog, final SetAddress setAddress) {

		cusProDialog.setMsg("载入中...");
		cusProDialog.show();

		// The address list comes from the user info endpoint, passed on unparsed for the caller to
		// pick out.
		NetUtil.get(context, "https://www.chef-home.example/api/user/info", 100,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cusProDialog.dismiss();
						setAddress.onSuccess(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cusProDialog.dismiss();
						setAddress.onFail();
					}
				});
	}

	public static void getLocation(Context context, String addressname, final SetAddress setAddress){
		
		// Runs without a dialog and passes the geocoder's JSON through untouched.
		NetUtil.get(context, "https://api.map.baidu.com/geocoder/v2/?address=" + addressname + "&output=json&ak=YOUR_BAIDU_AK", 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				setAddress.onSuccess(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				setAddress.onFail();
			}
		});
		
	}
	
	/**
	 * Every method here ends in exactly one of these calls, except setAddress when the server code
	 * is not OK.
	 */
	public interface SetAddress {
		public void onSuccess(String info);

		public void onFail();
	}

}
