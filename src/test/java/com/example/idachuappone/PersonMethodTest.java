package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.index.action.CookDto;
import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.person.method.AddressMethod;
import com.example.idachuappone.person.method.OrderMethod;
import com.example.idachuappone.person.method.UserInfoMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/** The order, user and address helpers against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonMethodTest {
	private static int phones;
	private Activity activity;
	private PrefUtil pref;
	/** What the last helper call reported: its results, or "fail". */
	private Object[] got;

	@Before
	public void setUp() throws Exception {
		Harness.start();
		Field f = PrefUtil.class.getDeclaredField("spInstance");
		f.setAccessible(true);
		f.set(null, null);
		AppShareData.city_id = 1;
		activity = Robolectric.setupActivity(Activity.class);
		pref = PrefUtil.getInstance(activity);
	}

	/** A GET (no pairs) or POST through NetUtil, as the screens send it. */
	private String send(String url, String... kv) {
		final String[] body = { "{}" };
		RequestCallBack<String> cb = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> r) {
				body[0] = r.result;
			}

			@Override
			public void onFailure(HttpException e, String msg) {
			}
		};
		if (kv.length == 0) {
			NetUtil.get(activity, url, 100, cb);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < kv.length; i += 2) {
				map.put(kv[i], kv[i + 1]);
			}
			NetUtil.post(activity, url, map, cb);
		}
		Harness.settle();
		return NetUtil.unescapeUnicode(body[0]);
	}

	private void login() throws Exception {
		String phone = "1370" + String.format("%07d", phones++);
		JSONObject sent = new JSONObject(send(Constant.GET_SMS_CODE, "phone", phone));
		JSONObject in = new JSONObject(send(Constant.SMS_CODE_LOGIN, "phone", phone, "code",
				sent.getString("verifycode"))).getJSONObject("data");
		pref.setUID(in.getJSONObject("user").getString("uid"));
		pref.setAuth(in.getString("auth"));
	}

	private void orders(String url) {
		got = null;
		OrderMethod.getOrderList(activity, url, new OrderMethod.SetOrderList() {
			@Override
			public void onSuccess(List<Order> orderList, String result) {
				got = new Object[] { orderList, result };
			}

			@Override
			public void onFail() {
				got = new Object[] { "fail" };
			}
		});
		Harness.settle();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void everyOrderListAnswerReachesOnSuccess() throws Exception {
		orders(Constant.PROMPTLY_ALL);
		assertEquals(401, new JSONObject((String) got[1]).getInt("code"));
		assertEquals(0, ((List<Order>) got[0]).size());

		login();
		CookResult cook = new CookDto().getCookResult(activity, send(Constant.COOK_ID + "1"));
		WorkDay day = cook.getWork_day().get(0);
		Packages pkg = cook.getPackages().get(0);
		String id = new Order().parseJson(new JSONObject(send(Constant.PROMPTLY, "date", day.getDate()
				+ " " + day.getHh()[0] + ":00", "package", pkg.getId() + "-" + pkg.getPrice(),
				"kitchener_id", cook.getId(), "name", "李先生", "phone", "13700000000", "area", "朝阳区",
				"community", "望京SOHO", "door_number", "T1-1201", "ingredient", "0", "ver", "2", "app", "2"))
				.getJSONObject("data")).getId();
		orders(Constant.PROMPTLY_ALL);
		Order order = ((List<Order>) got[0]).get(0);
		assertEquals(id, order.getId());
		assertEquals(cook.getName(), order.getKitchener().getName());
		assertEquals(0, Integer.parseInt(order.getPay_type()));

		orders("http://127.0.0.1:9/api/bespeak/my/all");
		assertEquals("fail", got[0]);
	}

	@Test
	public void userAnswersOtherThan10000AreFailures() throws Exception {
		for (int pass = 0; pass < 2; pass++) {
			final Object[] info = { null }, balance = { null };
			UserInfoMethod.getUserInfo(activity, new UserInfoMethod.CallBack() {
				@Override
				public void onSuccess(UserInfo userInfo) {
					info[0] = userInfo;
				}

				@Override
				public void onFail() {
					info[0] = "fail";
				}
			});
			UserInfoMethod.getUserYuE(activity, new UserInfoMethod.CallBackString() {
				@Override
				public void onSuccess(String json) {
					balance[0] = json;
				}

				@Override
				public void onFail() {
					balance[0] = "fail";
				}
			});
			Harness.settle();
			if (pass == 0) {
				assertEquals("fail", info[0]);
				assertEquals("fail", balance[0]);
				login();
			} else {
				assertEquals(0, ((UserInfo) info[0]).getDegree());
				// the pay screens read the balance with Double.valueOf
				assertEquals(0.0, Double.valueOf(new JSONObject((String) balance[0]).optString("data")), 0);
			}
		}
	}

	private void address(String step, Addresses a) {
		got = null;
		AddressMethod.SetAddress cb = new AddressMethod.SetAddress() {
			@Override
			public void onSuccess(String info) {
				got = new Object[] { info };
			}

			@Override
			public void onFail() {
				got = new Object[] { "fail" };
			}
		};
		CusProSmallBgDialog dialog = new CusProSmallBgDialog(activity);
		if (step.equals("add")) {
			AddressMethod.addAddress(activity, a, dialog, cb);
		} else if (step.equals("list")) {
			AddressMethod.getAddressList(activity, dialog, cb);
		} else {
			AddressMethod.setAddress(activity, a, dialog, cb);
		}
		Harness.settle();
	}

	@Test
	public void theDefaultAddressIsStoredOnlyWhenTheServerTakesIt() throws Exception {
		Addresses home = new Addresses("5", "", "李先生", "13700000000", "朝阳区", "望京SOHO", "T1-1201",
				"116.47", "39.99");
		address("set", home);
		assertNull(got);
		assertEquals("", pref.getXiaoQu());

		login();
		address("add", home);
		address("add", new Addresses("", "", "王女士", "13700000001", "东城区", "东方广场", "W2-8", "", ""));
		address("list", null);
		JSONObject answer = new JSONObject(NetUtil.unescapeUnicode((String) got[0]));
		List<Addresses> list = new UserInfo().parseJson(answer.getJSONObject("data")).getAddresses();
		Addresses second = list.get(1);
		address("set", second);
		assertEquals("", got[0]);
		assertEquals("东方广场", pref.getXiaoQu());
		assertEquals(second.getId(), pref.getUserAddressId());
		assertEquals(second.getLng() + "," + second.getLat(), pref.getFimallyLocateCoor());
		address("list", null);
		answer = new JSONObject(NetUtil.unescapeUnicode((String) got[0]));
		assertEquals(second.getId(), new UserInfo().parseJson(answer.getJSONObject("data"))
				.getAddresses().get(0).getId());
	}
}
