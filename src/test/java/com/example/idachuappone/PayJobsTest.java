/*
 * Robolectric tests that drive the quick-order and private-order pay screens against the
 * in-process fake server behind Harness and check both the shown amounts and the order and user
 * records the server keeps. Each test logs in, saves an order over HTTP with quickOrder or
 * partyOrder, then opens a pay screen for that order id with pay, priv or a built Intent. The test
 * clicks rows, forwards results from screens it would start, and asserts the server's order map
 * afterwards. setUp gives each test a fresh application and resets a static field of the private
 * screen, so the order of tests does not matter.
 */
package com.example.idachuappone;

import static com.example.idachuappone.CookJobsTest.answer;
import static com.example.idachuappone.CookJobsTest.call;
import static com.example.idachuappone.CookJobsTest.click;
import static com.example.idachuappone.CookJobsTest.enc;
import static com.example.idachuappone.CookJobsTest.login;
import static com.example.idachuappone.CookJobsTest.pick;
import static com.example.idachuappone.CookJobsTest.shown;
import static com.example.idachuappone.CookJobsTest.start;
import static com.example.idachuappone.CookJobsTest.started;
import static com.example.idachuappone.CookJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.index.activity.HotPrompOkActivity;
import com.example.idachuappone.index.activity.YouHuiMaActivity;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.person.activity.MemberTypeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order: balance, offline, Alipay and WeChat, coupons, the private order's full or deposit choice. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/**
	 * Contact and address fields appended by save to every order form, so each saved order carries
	 * an address.
	 */
	private static final String ADDRESS = "&name=Li&phone=13800138000&area=a&community=c&door_number=1";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = CookJobsTest.fresh();
		// The field is static, so without this reset a value left by an earlier test would carry
		// into the next private-screen test.
		PayPromptlyPrivateActivity.code = -10000;
	}

	/** A quick order (no cook) at the first free quick-booking hour, as PrompTwoCookActivity saves it. */
	private static String quickOrder(String auth, String pkg) throws Exception {
		// Reads the quick-booking days from common/bespeak, takes the first day key and that day's
		// first hour, and appends ":00" to form the order date.
		JSONObject days = new JSONObject(call("GET", "common/bespeak", null, null)).getJSONObject("data")
				.getJSONObject("quick").getJSONObject("work_days");
		String day = days.keys().next();
		String date = day + " " + days.getJSONArray(day).getString(0) + ":00";
		return save(auth, "date=" + enc(date) + "&package=" + pkg + "&kitchener_id=&ingredient=0&ver=2&app=2");
	}

	/** A party order of the birthday item two days ahead, as HotPrompActivity saves it. */
	private static String partyOrder(String auth) throws Exception {
		// Two days ahead formatted as yyyy-MM-dd plus " 11:00", so the party order always lands on
		// a future day whatever day the test runs.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()) + " 11:00";
		return save(auth, "date=" + enc(date) + "&package_type=3&package=11-1999&ver=2&app=2");
	}

	private static String save(String auth, String form) throws Exception {
		// Posts the form with ADDRESS appended and fails with the whole JSON reply unless the code
		// is 10000; returns the new order id.
		JSONObject j = new JSONObject(call("POST", "bespeak/save", form + ADDRESS, auth));
		assertEquals(j.toString(), 10000, j.getInt("code"));
		return j.getJSONObject("data").getString("id");
	}

	private static String exchange(String auth, String code) throws Exception {
		// Redeems a coupon code for the logged-in user and returns the id of the coupon it
		// creates.
		return new JSONObject(call("POST", "coupon/code/exchange", "code=" + code, auth)).getJSONObject("data")
				.getString("id");
	}

	/** Builds the pay screen while the network is down: only back works, the other rows start nothing. */
	private void unloaded(Class<? extends Activity> cls, Intent intent) throws Exception {
		// The network is down while the activity is created, so its first loads fail;
		// Harness.start brings it back before the checks, which proves the screen does not retry
		// on its own.
		Harness.offline();
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		answer();
		Harness.start();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.netFail)));
		// The loading dialog must be closed after the failure, and the three clicks below must
		// start no activity, because the screen holds no order data.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.btn_ok);
		click(a, R.id.ll_quan_xuan);
		click(a, R.id.ll_yes_member);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Builds the pay screen with the welcome data lacking the WeChat award while the server fails the welcome refetch. */
	private static <T extends Activity> T refetchFails(Class<T> cls, Intent intent) {
		// Clearing the WeChat award makes the screen want the welcome data again, and removing the
		// "welcome" seed makes that refetch fail on the server.
		LoadingActivity.welcome.getAwards().setWeixin(null);
		Object welcome = Harness.server().seed().remove("welcome");
		try {
			T a = start(cls, intent);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			return a;
		} finally {
			// Restored in finally so a failed assertion still leaves the seed in place for later
			// tests.
			Harness.server().seed().put("welcome", welcome);
		}
	}

	/**
	 * Opens the quick-order pay screen as a new promotion order (isprom true, isorder false).
	 */
	private PayPromptlyActivity pay(String id) {
		return start(PayPromptlyActivity.class, new Intent(app, PayPromptlyActivity.class).putExtra("isprom", true)
				.putExtra("isorder", false).putExtra("orderid", id));
	}

	private PayPromptlyPrivateActivity priv(String id, boolean isorder) {
		return start(PayPromptlyPrivateActivity.class, new Intent(app, PayPromptlyPrivateActivity.class)
				.putExtra("isorder", isorder).putExtra("orderid", id));
	}

	private static Map<String, Object> order(String id) {
		return Harness.server().order(id);
	}

	/** Opens the coupon picker from the pay screen, picks a row (or none with -1) and hands the answer back. */
	private static void coupon(Activity pay, int row) {
		// The picker must be started for a result with request code 333, and the test runs it with
		// the same intent.
		click(pay, R.id.ll_quan_xuan);
		ShadowActivity.IntentForResult req = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(333, req.requestCode);
		assertEquals(YouHuiMaActivity.class.getName(), req.intent.getComponent().getClassName());
		YouHuiMaActivity y = start(YouHuiMaActivity.class, req.intent);
		// A negative row presses the picker's OK button with nothing chosen, which clears the
		// coupon; otherwise the given list row is tapped.
		if (row < 0) {
			click(y, R.id.btn_ok);
		} else {
			pick((ListView) y.findViewById(R.id.lv_quan_ma), row);
		}
		assertTrue(y.isFinishing());
		// Hands the picker's result code and intent back to the pay screen by hand, then settles
		// the pending requests so the new price is shown.
		shadowOf(pay).receiveResult(req.intent, shadowOf(y).getResultCode(), shadowOf(y).getResultIntent());
		Harness.settle();
	}

	@Test
	public void balanceIsRefusedWhenShortTopsUpThroughTheMemberScreenAndPays() throws Exception {
		String auth = login(app, CookJobsTest.PHONE);
		Map<String, Object> user = Harness.server().user(CookJobsTest.PHONE);
		// 50 is less than the 69 package, so the balance row shows as short (ll_member_money_no)
		// and the balance cannot pay.
		user.put("balance", 50.0);
		String id = quickOrder(auth, "1-69");
		PayPromptlyActivity pay = pay(id);
		assertEquals(View.VISIBLE, shown(pay, R.id.ll_order));
		assertEquals(View.VISIBLE, shown(pay, R.id.ll_yes_member));
		assertEquals("(￥50.00)", text(pay, R.id.tv_member_money));
		assertEquals(View.VISIBLE, shown(pay, R.id.ll_member_money_no));
		assertEquals("64.00", text(pay, R.id.tv_pay_money));

		click(pay, R.id.ll_yes_member);
		ShadowActivity.IntentForResult req = shadowOf(pay).getNextStartedActivityForResult();
		// Request 555 opens the member screen in top-up mode; the balance is raised on the server
		// before the result comes back, as if the top-up had been made.
		assertEquals(555, req.requestCode);
		assertEquals(MemberTypeActivity.class.getName(), req.intent.getComponent().getClassName());
		assertTrue(req.intent.getBooleanExtra("isMemberRecharege", false));
		user.put("balance", 500.0);
		shadowOf(pay).receiveResult(req.intent, Activity.RESULT_OK, null);
		Harness.settle();
		assertEquals("(￥500.00)", text(pay, R.id.tv_member_money));
		assertEquals(View.GONE, shown(pay, R.id.ll_member_money_no));
		// With enough balance the price shows the full 69.00 and no longer the 64.00 shown before.
		assertEquals("69.00", text(pay, R.id.tv_pay_money));

		click(pay, R.id.btn_ok);
		assertTrue(started(pay, HotPrompOkActivity.class).getBooleanExtra("isXianShang", false));
		assertEquals(1, ((Number) order(id).get("status")).intValue());
		assertEquals("balance_pay", order(id).get("pay_method"));
		// Paying by balance takes the full 69 from the 500, leaving 431.
		assertEquals(431.0, ((Number) user.get("balance")).doubleValue(), 0.001);
	}

	@Test
	public void offlineSubmitsAndAlipayAndWeChatAnswerUnpaid() throws Exception {
		String auth = login(app, CookJobsTest.PHONE);
		Harness.server().user(CookJobsTest.PHONE).put("balance", 0.0);
		String id = quickOrder(auth, "1-69");
		PayPromptlyActivity pay = pay(id);
		click(pay, R.id.ll_xianxia);
		// Choosing offline payment relabels the button to submit and shows the full 69.00.
		assertEquals("立即提交", text(pay, R.id.btn_ok));
		assertEquals("69.00", text(pay, R.id.tv_pay_money));
		click(pay, R.id.btn_ok);
		assertFalse(started(pay, HotPrompOkActivity.class).getBooleanExtra("isXianShang", true));
		// An offline order is recorded with pay_type "1" and status 1, and the result screen gets
		// isXianShang false.
		assertEquals("1", order(id).get("pay_type"));
		assertEquals(1, ((Number) order(id).get("status")).intValue());

		id = quickOrder(auth, "1-69");
		ActivityController<PayPromptlyActivity> c = Robolectric.buildActivity(PayPromptlyActivity.class, new Intent(app,
				PayPromptlyActivity.class).putExtra("isorder", true).putExtra("orderid", id)).setup();
		Harness.settle();
		pay = c.get();
		click(pay, R.id.ll_alipay);
		// With Alipay the shown price is 66.00, three below the 69 package.
		assertEquals("66.00", text(pay, R.id.tv_pay_money));
		click(pay, R.id.btn_ok);
		Harness.settle();
		assertTrue(ShadowToast.showedToast("支付未成功"));
		// A prepay is made on the Alipay channel, but the order stays unpaid: no pay_method,
		// status 5, and no result screen.
		assertEquals("alipay", ((Map<?, ?>) order(id).get("prepay")).get("channel"));
		assertEquals("", order(id).get("pay_method"));
		assertEquals(5, ((Number) order(id).get("status")).intValue());
		assertEquals(null, started(pay, HotPrompOkActivity.class));

		// Pausing and resuming here, with the toasts cleared after, isolates the WeChat attempt
		// from the Alipay one.
		c.pause().resume();
		Harness.settle();
		ShadowToast.reset();
		click(pay, R.id.ll_weixin);
		// WeChat shows 64.00, five below the package price.
		assertEquals("64.00", text(pay, R.id.tv_pay_money));
		click(pay, R.id.btn_ok);
		assertEquals("weixin", ((Map<?, ?>) order(id).get("prepay")).get("channel"));
		// The unpaid toast for WeChat is checked only after the screen resumes.
		c.pause().resume();
		Harness.settle();
		assertTrue(ShadowToast.showedToast("支付未成功"));
		assertEquals(5, ((Number) order(id).get("status")).intValue());
		assertEquals(null, started(pay, HotPrompOkActivity.class));
	}

	@Test
	public void couponPickerTakesItsDiscountOffCanBeClearedAndIsUsedByThePayment() throws Exception {
		// A separate phone number, so this user has no balance and only the one redeemed coupon.
		String phone = "13900000001";
		String auth = login(app, phone);
		exchange(auth, "HOMECHEF20");
		String id = quickOrder(auth, "1-69");
		PayPromptlyActivity pay = pay(id);
		assertEquals(View.VISIBLE, shown(pay, R.id.ll_no_member));
		assertEquals("你有1张可用优惠券", text(pay, R.id.tv_youhui_name));
		// With no balance the non-member row shows, with the coupon count and the 64.00 price.
		assertEquals("64.00", text(pay, R.id.tv_pay_money));

		coupon(pay, 0);
		assertEquals("省20元(新人专享券)", text(pay, R.id.tv_youhui_name));
		// The 20-yuan coupon takes 64.00 down to 44.00, and clearing it restores both the price
		// and the count text.
		assertEquals("44.00", text(pay, R.id.tv_pay_money));
		coupon(pay, -1);
		assertEquals("64.00", text(pay, R.id.tv_pay_money));
		assertEquals("你有1张可用优惠券", text(pay, R.id.tv_youhui_name));

		coupon(pay, 0);
		click(pay, R.id.ll_xianxia);
		// Offline pays the full price less the coupon: 69 - 20 = 49, which the server also stores
		// as pay_price.
		assertEquals("49.00", text(pay, R.id.tv_pay_money));
		click(pay, R.id.btn_ok);
		assertEquals(49.0, ((Number) order(id).get("pay_price")).doubleValue(), 0.001);
		List<?> coupons = (List<?>) Harness.server().user(phone).get("coupons");
		// After payment the user's first coupon is marked used (status 3).
		assertEquals(3, ((Number) ((Map<?, ?>) coupons.get(0)).get("status")).intValue());
	}

	@Test
	public void thePayScreenWaitsForItsOrderAndShowsItWhenTheWelcomeCannotBeFetched() throws Exception {
		String auth = login(app, CookJobsTest.PHONE);
		Harness.server().user(CookJobsTest.PHONE).put("balance", 500.0);
		String id = quickOrder(auth, "1-69");
		Intent i = new Intent(app, PayPromptlyActivity.class).putExtra("isorder", true).putExtra("orderid", id);
		unloaded(PayPromptlyActivity.class, i);
		// The failed offline load must not change the order, which stays at status 5.
		assertEquals(5, ((Number) order(id).get("status")).intValue());

		PayPromptlyActivity pay = refetchFails(PayPromptlyActivity.class, i);
		// Even with the welcome refetch failing, the order's package, balance and price still
		// show.
		assertEquals("四菜一汤/69元", text(pay, R.id.tv_package1));
		assertEquals("(￥500.00)", text(pay, R.id.tv_member_money));
		assertEquals("69.00", text(pay, R.id.tv_pay_money));
	}

	@Test
	public void thePrivatePayScreenWaitsForItsDiscountAndShowsTheOrderWhenTheWelcomeCannotBeFetched() throws Exception {
		String auth = login(app, CookJobsTest.PHONE);
		Harness.server().user(CookJobsTest.PHONE).put("balance", 1000.0);
		String id = partyOrder(auth);
		Intent i = new Intent(app, PayPromptlyPrivateActivity.class).putExtra("isorder", true).putExtra("orderid", id);
		unloaded(PayPromptlyPrivateActivity.class, i);

		PayPromptlyPrivateActivity p = refetchFails(PayPromptlyPrivateActivity.class, i);
		assertEquals("(￥1000.00)", text(p, R.id.tv_member_money));
		// The private order shows 1799.10, which is 1999 at 90 percent, while the welcome refetch
		// fails.
		assertEquals("1799.10", text(p, R.id.tv_pay_money));
	}

	@Test
	public void privateOrderPaysADepositByBalanceOrInFull() throws Exception {
		Harness.httpsOnly(true); // the requests go over https only
		String auth = login(app, CookJobsTest.PHONE);
		Map<String, Object> user = Harness.server().user(CookJobsTest.PHONE);
		user.put("balance", 1000.0);
		// An empty Welcome replaces the loaded one before the screen opens.
		LoadingActivity.welcome = new Welcome();
		String id = partyOrder(auth);
		PayPromptlyPrivateActivity p = priv(id, false);
		// The 1999 party item is offered at 9.0, giving 1799.10, and picking WeChat leaves the
		// price unchanged here.
		assertEquals("可享受9.0折", text(p, R.id.discount));
		assertEquals("1799.10", text(p, R.id.tv_pay_money));
		click(p, R.id.ll_weixin);
		assertEquals("1799.10", text(p, R.id.tv_pay_money));

		click(p, R.id.rl_partpay);
		// A deposit is half of 1999, so 999.50 shows, and the 1000 balance can cover it.
		assertEquals("999.50", text(p, R.id.tv_pay_money));
		assertEquals(View.VISIBLE, shown(p, R.id.img_yes_member));
		click(p, R.id.rl_allpay);
		// Back on full payment, 1799.10 is more than the 1000 balance, so the short-balance row
		// appears.
		assertEquals(View.VISIBLE, shown(p, R.id.ll_member_money_no));
		click(p, R.id.rl_partpay);
		click(p, R.id.btn_ok);
		assertTrue(started(p, HotPrompOkActivity.class).getBooleanExtra("isPrivate", false));
		assertEquals("1", order(id).get("is_deposit"));
		assertEquals("1", order(id).get("pay_status"));
		// The deposit is paid from balance: is_deposit and pay_status are "1", and 1000 - 999.50
		// leaves 0.50.
		assertEquals(0.5, ((Number) user.get("balance")).doubleValue(), 0.001);
		Harness.httpsOnly(false);
	}

	@Test
	public void privateOrderShowsItsCouponPicksOneAndAFreeOrderStaysPrivate() throws Exception {
		String auth = login(app, CookJobsTest.PHONE);
		Harness.server().user(CookJobsTest.PHONE).put("balance", 100.0);
		String coupon = exchange(auth, "FAMILY50");
		String id = partyOrder(auth);
		// The order's pay type and coupon are set on the server first, so the screen opened with
		// isorder true must show the saved coupon.
		call("POST", "bespeak/pay/set_type", "id=" + id + "&pay_type=2&pay_method=1&coupon_id=" + coupon, auth);
		PayPromptlyPrivateActivity p = priv(id, true);
		assertEquals("省50元(家宴优惠券)", text(p, R.id.tv_youhui_name));

		// Seeds a code worth 2000 with no minimum, valid 30 days, which is more than the 1999
		// item.
		Map<String, Object> free = new LinkedHashMap<String, Object>();
		free.put("name", "全免券");
		free.put("discount", "2000");
		free.put("description", "");
		free.put("min", 0);
		free.put("days", 30);
		((Map<String, Object>) Harness.server().seed().get("codes")).put("COOKFREE", free);
		exchange(auth, "COOKFREE");
		id = partyOrder(auth);
		p = priv(id, false);
		coupon(p, 0);
		assertEquals("省2000元(全免券)", text(p, R.id.tv_youhui_name));
		click(p, R.id.btn_ok);
		// With the 2000 coupon the order is paid without any payment step, reaching status 1 and
		// still opening the result screen in private mode.
		assertEquals(1, ((Number) order(id).get("status")).intValue());
		assertTrue(started(p, HotPrompOkActivity.class).getBooleanExtra("isPrivate", false));
	}
}
