/*
 * Listens for broadcasts and, whenever CheckUtil reports the network is usable, requests the
 * user's order list as a probe of the stored login. If the server answers with
 * Constant.RESULT_LOGIN, it wipes the cached credentials, address and degree values from PrefUtil.
 * It then raises the shared AppShareData flags so the UI can reset. Parse errors and request
 * failures change nothing.
 */
package com.example.idachuappone.person.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.method.OrderMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.PrefUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a usable network the probe would only fail, so it is skipped.
		if(CheckUtil.checkNet(context)){
			isLogin(context);
		}
	}
	private void isLogin(final Context context){
		//每次网络切换 监听用户是否登录
		OrderMethod.getOrderList(context, "https://www.chef-home.example/api/bespeak/my/all", new OrderMethod.SetOrderList() {
			@Override
			public void onSuccess(List<Order> orderli, String json) {
				try {
					JSONObject obj = new JSONObject(json);
					// Any other code, including success, leaves the stored login untouched.
					if (obj.getInt("code") == Constant.RESULT_LOGIN) {
						// 401未授权 清除本地登录信息
						PrefUtil.getInstance(context).setUID(null);
						PrefUtil.getInstance(context).setAuth(null);
						PrefUtil.getInstance(context).setMa(null);
						PrefUtil.getInstance(context).setFimallyLocateCoor(null);
						PrefUtil.getInstance(context).setArea(null);
						PrefUtil.getInstance(context).setXiaoQu(null);
						PrefUtil.getInstance(context).setDoor(null);
						PrefUtil.getInstance(context).setName(null);
						PrefUtil.getInstance(context).setUserAddressId(null);
						PrefUtil.getInstance(context).setPhone(null);
						// Reset to 0 rather than null, unlike the other stored values above.
						PrefUtil.getInstance(context).setHasDegree(0);

						// These static flags are how this receiver, which has no reference to any
						// screen, tells the rest of the app to clear user data.
						AppShareData.isPersonFrag = true;
						AppShareData.isClearData = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail() {
			}
		});
	}
	
}
