/*
 * Robolectric tests that drive the person tab and its screens against the fake server reached
 * through Harness, checking views, toasts, stored preferences and the server's user record after
 * each step. Each test signs in a distinct phone, so server-side records do not collide between
 * tests. Screens are started directly or through ActivityController when a pause and resume must
 * trigger a reload. Results between screens are passed by hand: forResult takes the request one
 * screen made, and answer or receiveResult feeds the other screen's result back. Harness.settle()
 * follows each action before anything is asserted.
 */
package com.example.idachuappone;

import static com.example.idachuappone.CookJobsTest.call;
import static com.example.idachuappone.CookJobsTest.click;
import static com.example.idachuappone.CookJobsTest.login;
import static com.example.idachuappone.CookJobsTest.pick;
import static com.example.idachuappone.CookJobsTest.shown;
import static com.example.idachuappone.CookJobsTest.start;
import static com.example.idachuappone.CookJobsTest.started;
import static com.example.idachuappone.CookJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.idachuappone.person.PersonFragTwo;
import com.example.idachuappone.person.activity.AddAddressActivity;
import com.example.idachuappone.person.activity.AddressSearchListActivity;
import com.example.idachuappone.person.activity.CollectActivity;
import com.example.idachuappone.person.activity.CookAddressListActivity;
import com.example.idachuappone.person.activity.CookAddressListPersonActivity;
import com.example.idachuappone.person.activity.IdeaActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.activity.MemberDetailActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.person.activity.MemberYuEActivity;
import com.example.idachuappone.person.activity.MyYouHuiActivity;
import com.example.idachuappone.person.activity.PersonSettingActivity;
import com.example.idachuappone.person.activity.SelectAddressActivity;
import com.example.idachuappone.person.activity.UpdateAddressActivity;
import com.example.idachuappone.person.activity.WebViewActivity;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.MemberTypee;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.PrefUtil;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The person tab and its screens: login, membership, balance, coupons, favourites and addresses. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
	/**
	 * Replaced in setUp before every test; used as the context for login, PrefUtil and every
	 * Intent built here.
	 */
	private Application app;

	/**
	 * The flags and MemberDetailActivity.code are static, so they outlive one test. They are reset
	 * here so that, for example, the 0 the member test writes into code cannot make a later detail
	 * screen report a paid card on resume.
	 */
	@Before
	public void setUp() throws Exception {
		app = CookJobsTest.fresh();
		AppShareData.isPersonFrag = true;
		AppShareData.isRefreshCollect = false;
		AppShareData.isRefreshAddress = false;
		MemberDetailActivity.code = -10000;
	}

	/** Signs the phone in (as LoginActivity stores it) and returns its auth. */
	private String signIn(String phone) throws Exception {
		String auth = login(app, phone);
		PrefUtil.getInstance(app).setLoginPhone(phone);
		return auth;
	}

	private static Map<String, Object> user(String phone) {
		return Harness.server().user(phone);
	}

	/**
	 * Only the community is URL-encoded, because it holds non-ASCII text; the door number goes in
	 * raw, so callers pass plain values such as "8-808". The whole response is the failure message
	 * if the code is not 10000, and the new address id is returned.
	 */
	private static String addAddress(String auth, String community, String door) throws Exception {
		JSONObject j = new JSONObject(call("POST", "user/address/add", "community=" + URLEncoder.encode(community, "UTF-8")
				+ "&door_number=" + door + "&name=Li&phone=13800138000", auth));
		assertEquals(j.toString(), 10000, j.getInt("code"));
		return j.getJSONObject("data").getString("id");
	}

	/**
	 * Unwraps header and footer rows so the count is data rows only. For favourites, 10 cooks plus
	 * a load-more footer give 10 here, while row(lv, 10) on the outer adapter still reaches the
	 * footer.
	 */
	static ListAdapter rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/**
	 * Uses the outer adapter, so the index counts header and footer rows; a new view is built each
	 * call because convertView is null.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String rowText(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next startActivityForResult request off the activity's shadow and fails unless it
	 * targets cls. Each request can be taken only once, so it is kept to answer later.
	 */
	static ShadowActivity.IntentForResult forResult(Activity a, Class<?> cls) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/**
	 * Delivers from's result code and result intent to to as the answer to req, as if from had
	 * finished.
	 */
	static void answer(Activity to, ShadowActivity.IntentForResult req, Activity from) {
		shadowOf(to).receiveResult(req.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Harness.settle();
	}

	/**
	 * Always acts on the most recently shown AlertDialog, so it must follow the action that opened
	 * the dialog.
	 */
	static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.settle();
	}

	/**
	 * The settle lets listeners that react to the text run, such as the check that disables the
	 * code button for a short phone number.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
		Harness.settle();
	}

	/**
	 * Only the latest toast is compared, so an earlier toast in the same step is never checked.
	 */
	static void toast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Follows the tab from logged out, through a login asked for by a gated row, to the logged-in
	 * state after resume, then the links it opens.
	 */
	@Test
	public void personTabLoggedOutAsksLoginThenShowsMemberBalanceBadgeCouponDotAndLinks() throws Exception {
		String phone = "15666000001";
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class).setup();
		MainTWo main = c.get();
		Harness.settle();
		main.findViewById(R.id.rbtn_person).performClick();
		Harness.settle();
		// The tab's fragment is looked up by its tag "person" after the radio button switches
		// tabs.
		PersonFragTwo frag = (PersonFragTwo) main.getSupportFragmentManager().findFragmentByTag("person");
		View v = frag.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.tv_phone).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_my_member_no).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_my_member).getVisibility());
		ViewGroup hezuo = (ViewGroup) v.findViewById(R.id.ll_hezuo);
		// One child per entry in the welcome data's expands; the first child's image opens the web
		// screen with its url.
		assertEquals(LoadingActivity.welcome.getExpands().size(), hezuo.getChildCount());
		hezuo.getChildAt(0).findViewById(R.id.imghezuo).performClick();
		assertEquals("http://www.homechef.example/recruit", started(main, WebViewActivity.class).getStringExtra("url"));
		v.findViewById(R.id.ll_my_member_no).performClick();
		assertNotNull(started(main, MemberTypeActivity.class));
		v.findViewById(R.id.btn_login).performClick();
		assertTrue(started(main, LoginActivity.class).getBooleanExtra("islogin", false));
		// Closing the banner hides the whole non-member strip.
		v.findViewById(R.id.img_close_banner).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.ll_no_member).getVisibility());

		// a login-gated row asks for the login first and opens once it succeeds
		v.findViewById(R.id.rl_collect).performClick();
		toast("请先登录");
		ShadowActivity.IntentForResult req = forResult(main, LoginActivity.class);
		String auth = signIn(phone);
		// The server record is changed before the login result arrives, so the refresh after
		// resume shows degree 3, a 320.5 balance and one new coupon.
		user(phone).put("degree", 3);
		user(phone).put("balance", 320.5);
		call("POST", "coupon/code/exchange", "code=HOMECHEF20", auth);
		// A RESULT_OK answer to the login request opens the screen the tapped row stood for.
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertNotNull(started(main, CollectActivity.class));

		// The pause and resume make the tab reload the user from the server.
		c.pause().resume();
		Harness.settle();
		assertEquals(View.GONE, v.findViewById(R.id.btn_login).getVisibility());
		assertEquals(phone, ((TextView) v.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_my_member).getVisibility());
		// The balance is shown with two decimals: 320.5 becomes "320.50".
		assertEquals("320.50", ((TextView) v.findViewById(R.id.tv_member_yu_e)).getText().toString());
		ImageView badge = (ImageView) v.findViewById(R.id.img_member_deg);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Degree 3 maps to the per_sliver_vip drawable.
		assertEquals(R.drawable.per_sliver_vip, shadowOf(badge.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_quan_dian).getVisibility());

		v.findViewById(R.id.rl_youhui).performClick();
		assertNotNull(started(main, MyYouHuiActivity.class));
		// Opening the coupon screen clears the new-coupon dot.
		assertEquals(View.GONE, v.findViewById(R.id.tv_quan_dian).getVisibility());
		badge.performClick();
		assertEquals("3", ((MemberTypee) started(main, MemberDetailActivity.class).getSerializableExtra("memberTypee"))
				.getDegree());
		v.findViewById(R.id.ll_my_member).performClick();
		req = forResult(main, MemberYuEActivity.class);
		// The balance screen gets the member degree as memberType; its "yue" result replaces the
		// shown balance, here "300.50".
		assertEquals(3, req.intent.getIntExtra("memberType", 0));
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("yue", "300.50"));
		assertEquals("300.50", ((TextView) v.findViewById(R.id.tv_member_yu_e)).getText().toString());
		v.findViewById(R.id.rl_idea_feedback).performClick();
		assertNotNull(started(main, IdeaActivity.class));
		v.findViewById(R.id.rl_setting).performClick();
		assertNotNull(started(main, PersonSettingActivity.class));
		v.findViewById(R.id.rl_cook).performClick();
		assertEquals("厨师招募", started(main, WebViewActivity.class).getStringExtra("title"));
		v.findViewById(R.id.rl_phone).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginTakesTheSmsOrVoiceCodeRefusesMistakesAndStoresTheUserWithTheDefaultAddress() throws Exception {
		// Every request in this test must go over https; the flag is turned off again at the end.
		Harness.httpsOnly(true); // the requests go over https only
		String phone = "15666000002";
		String auth = login(app, phone);
		String addressId = addAddress(auth, "国贸", "8-808");
		PrefUtil p = PrefUtil.getInstance(app);
		// The stored login data is cleared, so the checks at the end prove LoginActivity wrote
		// each value itself.
		p.setUID(null);
		p.setAuth(null);
		p.setUserAddressId(null);
		p.setXiaoQu(null);
		p.setArea(null);

		LoginActivity a = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(a, R.id.edit_inputphone, "1380013");
		// Seven digits are too few, so the code button stays disabled.
		assertFalse(a.findViewById(R.id.btn_getsmscode).isEnabled());
		// Eleven digits pass the length check but the number is still refused with a toast.
		type(a, R.id.edit_inputphone, "12345678901");
		click(a, R.id.btn_getsmscode);
		toast("诶，手机号填错了呢~");

		type(a, R.id.edit_inputphone, phone);
		click(a, R.id.btn_getsmscode);
		toast("验证码已发送至您手机，请注意查收");
		// the 60 s countdown ran out: the voice code was offered at 15 s and the button is back
		assertEquals(View.VISIBLE, shown(a, R.id.btn_yuyin_phone));
		assertEquals("验证", text(a, R.id.btn_getsmscode));
		// The SMS code is read before the voice code is requested, because the voice request
		// leaves a newer code on the server.
		String sms = Harness.server().lastCode(phone);
		click(a, R.id.btn_yuyin_phone);
		positive();
		String voice = Harness.server().lastCode(phone);
		assertNotNull(voice);

		type(a, R.id.edit_inputSmsCode, "  ");
		click(a, R.id.btn_next);
		toast("请输入验证码");
		// Sends a code that is surely wrong. If the SMS code was 4821 and the voice code also
		// 4821, sending 4821 would succeed, so "0000" is sent instead; otherwise the older SMS
		// code is sent.
		type(a, R.id.edit_inputSmsCode, voice.equals(sms) ? "0000" : sms);
		click(a, R.id.btn_next);
		toast("验证码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.edit_inputSmsCode, voice);
		click(a, R.id.btn_next);
		toast("登录成功！");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The uid, phone and the default address's id, community and area all come from the login
		// response; the area is the server's for that community.
		assertEquals(user(phone).get("uid"), p.getUID());
		assertEquals(phone, p.getLoginPhone());
		assertEquals(addressId, p.getUserAddressId());
		assertEquals("国贸", p.getXiaoQu());
		assertEquals("朝阳区", p.getArea());
		Harness.httpsOnly(false);
	}

	@Test
	public void memberLevelsDetailAndBuyingAnswerUnpaidAndAPaidCardGoesBackToThePayScreen() throws Exception {
		String phone = "15666000003";
		signIn(phone);
		MemberTypeActivity types = start(MemberTypeActivity.class, new Intent(app, MemberTypeActivity.class)
				.putExtra("ispayprompty", true));
		ListView lv = (ListView) types.findViewById(R.id.lv_main);
		// Five membership levels are listed; row 2 holds the label checked here.
		assertEquals(5, rows(lv).getCount());
		assertEquals("银卡会员", rowText(lv, 2, R.id.btn_member));
		pick(lv, 2);
		ShadowActivity.IntentForResult req = forResult(types, MemberDetailActivity.class);
		// The ispayprompty flag is passed on to the detail screen.
		assertTrue(req.intent.getBooleanExtra("ispayprompty", false));

		// Built with a controller so pause and resume can be replayed on the detail screen.
		ActivityController<MemberDetailActivity> c = Robolectric.buildActivity(MemberDetailActivity.class, req.intent)
				.setup();
		Harness.settle();
		MemberDetailActivity d = c.get();
		assertEquals("银卡会员详情", text(d, R.id.tv_title));
		ListView benefits = (ListView) d.findViewById(R.id.mlv_main);
		assertEquals(4, benefits.getAdapter().getCount());
		click(d, R.id.ll_member_on_off);
		// The toggle expands the benefit list from 4 to 6 rows.
		assertEquals(6, benefits.getAdapter().getCount());

		click(d, R.id.btn_ok); // WeChat: the prepay is made, no client pays it
		// The server records a pending recharge with channel "weixin".
		assertEquals("weixin", ((Map<?, ?>) user(phone).get("pending_recharge")).get("channel"));
		// With code still at the -10000 set in setUp, a resume does not close the screen.
		c.pause().resume();
		assertFalse(d.isFinishing());
		// The other channel is selected and then refused with a toast; the degree stays 0 because
		// nothing was paid.
		click(d, R.id.ll_alipay);
		click(d, R.id.btn_ok);
		toast("支付未成功");
		assertFalse(d.isFinishing());
		assertEquals(0, ((Number) user(phone).get("degree")).intValue());

		MemberDetailActivity.code = 0; // what the WeChat callback screen leaves after a paid card
		// On resume, the code 0 makes the screen show its success toast and finish.
		c.pause().resume();
		toast("充值成功");
		assertTrue(d.isFinishing());
		// The type list passes RESULT_OK on to its own caller and finishes.
		answer(types, req, d);
		assertTrue(types.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
	}

	@Test
	public void balanceScreenShowsTheBalanceAndItsLogAndOffersRecharge() throws Exception {
		String phone = "15666000004";
		String auth = signIn(phone);
		user(phone).put("balance", 500.0);
		// The first working day and its first time slot form the date, with ":00" appended; it is
		// encoded because of the space.
		JSONObject days = new JSONObject(call("GET", "common/bespeak", null, null)).getJSONObject("data")
				.getJSONObject("quick").getJSONObject("work_days");
		String day = days.keys().next();
		String date = URLEncoder.encode(day + " " + days.getJSONArray(day).getString(0) + ":00", "UTF-8");
		String id = new JSONObject(call("POST", "bespeak/save", "date=" + date + "&package=1-69&kitchener_id=&ingredient=0"
				+ "&ver=2&app=2&name=Li&phone=" + phone + "&area=a&community=c&door_number=1", auth)).getJSONObject("data")
				.getString("id");
		// Paying from the balance makes one spend entry: 500.00 minus 69.00 gives the 431.00
		// asserted below.
		call("POST", "bespeak/pay/balance", "id=" + id, auth);

		MemberYuEActivity a = start(MemberYuEActivity.class, new Intent(app, MemberYuEActivity.class).putExtra("memberType", 2));
		assertEquals("431.00", text(a, R.id.tv_member_yue));
		// The balance is also set as the "yue" result as soon as the screen loads, so the caller
		// gets it even if nothing else happens.
		assertEquals("431.00", shadowOf(a).getResultIntent().getStringExtra("yue"));
		ListView lv = (ListView) a.findViewById(R.id.lv_yue_item);
		assertEquals(1, rows(lv).getCount());
		assertEquals("消费", rowText(lv, 0, R.id.tv_yue_type));
		assertEquals("-69.00", rowText(lv, 0, R.id.tv_money_number));
		click(a, R.id.btn_add_money);
		assertTrue(forResult(a, MemberTypeActivity.class).intent.getBooleanExtra("ispayprompty", false));
	}

	private static ListView couponList(MyYouHuiActivity a, int page) {
		// The pager's fragments are found by the "android:switcher:<pager id>:<page>" tag that
		// FragmentPagerAdapter gives them; pages 0, 1 and 2 hold valid, used and expired coupons.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
		return (ListView) f.getView().findViewById(R.id.lv_you);
	}

	@Test
	public void couponsListValidUsedAndExpiredAndExchangeAGoodCodeButNotABadOne() throws Exception {
		String phone = "15666000005";
		String auth = signIn(phone);
		MyYouHuiActivity a = start(MyYouHuiActivity.class, new Intent(app, MyYouHuiActivity.class));
		assertEquals(0, rows(couponList(a, 0)).getCount());
		// The empty-state view sits in the list's parent.
		assertEquals(View.VISIBLE, ((View) couponList(a, 0).getParent()).findViewById(R.id.ll_no_data).getVisibility());
		click(a, R.id.btn_ok);
		toast("请输入优惠码");
		type(a, R.id.et_quan_ma, "NOSUCHCODE");
		click(a, R.id.btn_ok);
		toast("优惠码不存在");
		// The same code exchanged upper-case in the first test is accepted here in lower case.
		type(a, R.id.et_quan_ma, "homechef20");
		click(a, R.id.btn_ok);
		toast("兑换成功");
		ListView valid = couponList(a, 0);
		assertEquals(1, rows(valid).getCount());
		assertEquals("新人专享券", rowText(valid, 0, R.id.tv_quan_name));
		List<Map<String, Object>> coupons = (List<Map<String, Object>>) user(phone).get("coupons");
		// The id of the new coupon is stored under the coupon-dot preference.
		assertEquals(coupons.get(0).get("id"), PrefUtil.getInstance(app).getYouhuiPersonDianId());

		call("POST", "coupon/code/exchange", "code=FAMILY50", auth);
		// Status 3 marks the first coupon used and a past "to" date expires the second, so the
		// valid page is empty after the new start.
		coupons.get(0).put("status", 3);
		coupons.get(1).put("to", "2015-01-01");
		a = start(MyYouHuiActivity.class, new Intent(app, MyYouHuiActivity.class));
		assertEquals(0, rows(couponList(a, 0)).getCount());
		// Tapping the second tab fills page 1; its row ends with the used marker.
		click(a, R.id.tv_view2);
		assertEquals(1, rows(couponList(a, 1)).getCount());
		assertTrue(rowText(couponList(a, 1), 0, R.id.tv_time_to).endsWith("（已使用）"));
		click(a, R.id.tv_view3);
		assertEquals(1, rows(couponList(a, 2)).getCount());
		assertEquals("家宴优惠券", rowText(couponList(a, 2), 0, R.id.tv_quan_name));
	}

	@Test
	public void favouritesLoadMoreStopAtTheEndAndReloadFromTheFirstPage() throws Exception {
		String phone = "15666000006";
		String auth = signIn(phone);
		// Eleven favourites make one full page of 10 and one row left over for load more.
		for (int i = 1; i <= 11; i++) {
			call("POST", "favorite/kitchener/add", "id=" + i, auth);
		}
		ActivityController<CollectActivity> c = Robolectric.buildActivity(CollectActivity.class).setup();
		Harness.settle();
		CollectActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.lv_cook);
		assertEquals(10, rows(lv).getCount());
		View footer = row(lv, 10);
		footer.findViewById(R.id.btn_add).performClick();
		Harness.settle();
		assertEquals(11, rows(lv).getCount());
		lv.performItemClick(footer, 11, 11); // a tap on the footer row is no cook
		// A load past the end shows a toast and the footer's no-data image.
		footer.findViewById(R.id.btn_add).performClick();
		Harness.settle();
		toast("暂无数据");
		assertEquals(View.VISIBLE, footer.findViewById(R.id.img_none_data).getVisibility());

		// With the refresh flag set, resume reloads from the first page: 10 rows, and the
		// load-more button shows again.
		call("POST", "favorite/kitchener/delete", "id=11", auth);
		AppShareData.isRefreshCollect = true;
		c.pause().resume();
		Harness.settle();
		assertEquals(10, rows(lv).getCount());
		assertEquals(View.GONE, shown(a, R.id.ll_none));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.btn_add).getVisibility());
		pick(lv, 0); // cook 10 serves another city
		toast("本厨师与您不在同一个城市，请您预约其他厨师吧！");
		// The out-of-city cook opens no screen.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void choosingAnAddressForAnOrderReturnsThePickedOneOrAsksToAddTheFirst() throws Exception {
		String auth = signIn("15666000007");
		String first = addAddress(auth, "望京SOHO", "T1-1");
		String second = addAddress(auth, "中关村", "2-202");
		// The given id marks the second address as checked.
		CookAddressListActivity a = start(CookAddressListActivity.class, new Intent(app, CookAddressListActivity.class)
				.putExtra("userAddressId", second));
		ListView lv = (ListView) a.findViewById(R.id.Lv_address_list);
		assertEquals(2, rows(lv).getCount());
		// The row text is a tag in brackets followed by the community and door run together.
		assertEquals("[家] 望京SOHOT1-1", rowText(lv, 0, R.id.tv_address));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.img_check).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.img_check).getVisibility());
		// Picking a row finishes the screen with that Addresses as the "address" result.
		pick(lv, 0);
		assertTrue(a.isFinishing());
		assertEquals(first, ((Addresses) shadowOf(a).getResultIntent().getSerializableExtra("address")).getId());

		// A new user without addresses sees the empty state and a dialog; its positive button
		// opens the add screen.
		auth = signIn("15666000008");
		a = start(CookAddressListActivity.class, new Intent(app, CookAddressListActivity.class));
		assertEquals(View.VISIBLE, shown(a, R.id.ll_no_data));
		positive();
		ShadowActivity.IntentForResult addReq = forResult(a, AddAddressActivity.class);
		assertFalse(a.isFinishing());
		// The address is added on the server directly; the add result with isupdateposition false
		// reloads the list, and the single address becomes the stored default.
		String added = addAddress(auth, "国贸", "3-303");
		shadowOf(a).receiveResult(addReq.intent, Activity.RESULT_OK, new Intent().putExtra("isupdateposition", false));
		Harness.settle();
		assertEquals(1, rows((ListView) a.findViewById(R.id.Lv_address_list)).getCount());
		assertEquals(added, PrefUtil.getInstance(app).getUserAddressId());
		// Back is consumed and leaves the loaded address as the result.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(added, ((Addresses) shadowOf(a).getResultIntent().getSerializableExtra("address")).getId());

		// the list did not load (the session ended): other keys work and Back leaves
		PrefUtil.getInstance(app).setAuth("expired");
		a = start(CookAddressListActivity.class, new Intent(app, CookAddressListActivity.class));
		toast("请先登录");
		// Keys other than Back are not consumed.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void addressesGoneFromTheServerAreNotMadeDefaultAndTheLastDeleteEmptiesTheList() throws Exception {
		String auth = signIn("15666000010");
		addAddress(auth, "国贸", "1-101");
		String gone = addAddress(auth, "中关村", "2-202");
		CookAddressListPersonActivity list = start(CookAddressListPersonActivity.class,
				new Intent(app, CookAddressListPersonActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.Lv_address_list);
		// Row 1 is the address deleted on the server just after its detail screen opens.
		pick(lv, 1);
		SelectAddressActivity view = start(SelectAddressActivity.class, started(list, SelectAddressActivity.class));
		call("POST", "user/address/delete", "id=" + gone, auth); // deleted meanwhile on another phone
		click(view, R.id.btn_set_default);
		// The missing address gives a toast, keeps the screen open and does not raise the refresh
		// flag.
		toast("地址不存在");
		assertFalse(view.isFinishing());
		assertFalse(AppShareData.isRefreshAddress);

		// The long press needs no row view; confirming deletes the one address left, and the list
		// shows its empty state.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		positive();
		assertEquals(0, rows(lv).getCount());
		assertEquals(View.VISIBLE, shown(list, R.id.ll_no_data));
	}

	@Test
	public void loginShowsAnyOtherRefusalOfTheCodeOrTheLoginAndClosesTheLoading() throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(a, R.id.edit_inputphone, "15666000011");
		type(a, R.id.edit_inputSmsCode, "1234");
		// Every request now gets code 500 with the error text; the finally restores normal answers
		// for later tests.
		Harness.server().answerAll("{\"code\":500,\"error\":\"服务繁忙\"}");
		try {
			click(a, R.id.btn_getsmscode);
			toast("服务繁忙");
			// The error text is toasted and the loading dialog is closed, for both the code
			// request and the login.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			click(a, R.id.btn_next);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(a.isFinishing());
		} finally {
			Harness.server().answerAll(null);
		}
	}

	@Test
	public void managingAddressesAddsWithTheCommunityPickerViewsMakesDefaultEditsAndDeletes() throws Exception {
		String phone = "15666000009";
		String auth = signIn(phone);
		ActivityController<CookAddressListPersonActivity> c = Robolectric.buildActivity(CookAddressListPersonActivity.class)
				.setup();
		Harness.settle();
		CookAddressListPersonActivity list = c.get();
		ListView lv = (ListView) list.findViewById(R.id.Lv_address_list);
		assertEquals(View.VISIBLE, shown(list, R.id.ll_no_data));

		// add the first address: it becomes the stored default
		click(list, R.id.btn_index);
		ShadowActivity.IntentForResult addReq = forResult(list, AddAddressActivity.class);
		// The list is empty, so the add screen is told it is adding the first address.
		assertTrue(addReq.intent.getBooleanExtra("isNoData", false));
		AddAddressActivity add = start(AddAddressActivity.class, addReq.intent);
		assertEquals("添加地址", text(add, R.id.tv_title));
		// Saving without a community is refused with a toast.
		click(add, R.id.btn_index);
		toast("请选择小区地址");
		click(add, R.id.et_address_xiaoqu);
		ShadowActivity.IntentForResult pickReq = forResult(add, AddressSearchListActivity.class);
		AddressSearchListActivity search = start(AddressSearchListActivity.class, pickReq.intent);
		// A search with no match shows the empty view.
		type(search, R.id.et_search_content, "火星基地");
		assertEquals(View.VISIBLE, shown(search, R.id.ll_no_data));
		type(search, R.id.et_search_content, "望京SOHO");
		ListView found = (ListView) search.findViewById(R.id.lv_main);
		assertEquals(1, rows(found).getCount());
		pick(found, 0);
		// The picked community comes back through the search screen's result.
		answer(add, pickReq, search);
		assertEquals("望京SOHO", text(add, R.id.et_address_xiaoqu));
		type(add, R.id.et_address_dizi, "T2-808");
		type(add, R.id.et_name, "王女士");
		type(add, R.id.et_phone, phone);
		click(add, R.id.btn_index);
		toast("地址添加成功");
		assertTrue(add.isFinishing());
		PrefUtil p = PrefUtil.getInstance(app);
		// The first address becomes the stored default, with its community, the server's area and
		// the door.
		assertEquals("望京SOHO", p.getXiaoQu());
		assertEquals("朝阳区", p.getArea());
		assertEquals("T2-808", p.getDoor());
		answer(list, addReq, add);
		assertEquals(1, rows(lv).getCount());

		// a second one, made the default from its detail screen
		String second = addAddress(auth, "中关村", "5-501");
		// The refresh flag makes the next resume reload the list.
		AppShareData.isRefreshAddress = true;
		c.pause().resume();
		Harness.settle();
		assertEquals(2, rows(lv).getCount());
		pick(lv, 1);
		SelectAddressActivity view = start(SelectAddressActivity.class, started(list, SelectAddressActivity.class));
		assertEquals("中关村", text(view, R.id.tv_address_xiaoqu));
		assertEquals("5-501", text(view, R.id.tv_address_dizi));
		click(view, R.id.btn_set_default);
		toast("默认地址设置成功");
		assertTrue(view.isFinishing());
		// After the default is set, resume stores the new default's id, community and the area the
		// server gave it.
		c.pause().resume();
		Harness.settle();
		assertEquals(second, p.getUserAddressId());
		assertEquals("中关村", p.getXiaoQu());
		assertEquals("海淀区", p.getArea());

		// edit the default: the area it had is kept
		pick(lv, 0);
		view = start(SelectAddressActivity.class, started(list, SelectAddressActivity.class));
		// The default address has no set-default button.
		assertEquals(View.GONE, shown(view, R.id.btn_set_default));
		click(view, R.id.btn_index);
		ShadowActivity.IntentForResult editReq = forResult(view, UpdateAddressActivity.class);
		UpdateAddressActivity edit = start(UpdateAddressActivity.class, editReq.intent);
		assertEquals("修改地址", text(edit, R.id.tv_title));
		assertEquals("5-501", text(edit, R.id.et_address_dizi));
		type(edit, R.id.et_address_dizi, "5-502");
		click(edit, R.id.btn_index);
		toast("地址修改成功");
		assertTrue(edit.isFinishing());
		answer(view, editReq, edit);
		assertEquals("5-502", text(view, R.id.tv_address_dizi));
		// The server record has the new door and still the area set before the edit.
		Map<String, Object> stored = ((List<Map<String, Object>>) user(phone).get("addresses")).get(0);
		assertEquals("5-502", stored.get("door_number"));
		assertEquals("海淀区", stored.get("area"));

		// delete the other one with a long press
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		positive();
		assertEquals(1, ((List<?>) user(phone).get("addresses")).size());
		assertEquals(1, rows(lv).getCount());
	}
}
