/*
 * Robolectric tests that drive the home tab of MainTWo, the city picker, the family feast screens
 * and the party order flow against the stub server that Harness starts and routes the JVM's
 * proxies to. setUp clears the static state that outlives a test (the PrefUtil singleton, the home
 * data parsed into LoadingActivity, the city fields of AppShareData), so every test begins in city
 * 1 with a city pick pending. Each test builds an activity and lets Harness.settle drain requests
 * and the main looper. It then checks views, the next Intent the shadow application recorded,
 * toasts, dialogs or the orders the server now holds. Offline tests kill the proxies, and tearDown
 * routes them again.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.CookSearchBreedActivity;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.index.IndexFragTwo;
import com.example.idachuappone.index.activity.FamilyFeastActivity;
import com.example.idachuappone.index.activity.FamilyFeastDetailActivity;
import com.example.idachuappone.index.activity.FamilyFeastTwoImageVpActivity;
import com.example.idachuappone.index.activity.FamilyFeastTwoMenuActivity;
import com.example.idachuappone.index.activity.HotDetailActivity;
import com.example.idachuappone.index.activity.HotPrompActivity;
import com.example.idachuappone.index.activity.HotPrompOkActivity;
import com.example.idachuappone.index.activity.SearchCityActivity;
import com.example.idachuappone.index.dao.impl.WelcomeDaoImpl;
import com.example.idachuappone.index.entity.HotServiceItemDetail;
import com.example.idachuappone.index.entity.InitData;
import com.example.idachuappone.order.activity.MyOrderDetailTwoActivity;
import com.example.idachuappone.person.activity.CookAddressListActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** The jobs of the home tab, the family feasts and the parties. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * The Robolectric application; its shadow queues every started activity, and next() takes them
	 * off in start order.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Also points the proxies at the server again, since a previous test may have left them on
		// the dead port that Harness.offline sets.
		Harness.start();
		app = RuntimeEnvironment.getApplication();
		// The PrefUtil singleton sits in a static field that survives between tests; nulling it
		// makes the next getInstance build a fresh one for this test's application.
		Field f = PrefUtil.class.getDeclaredField("spInstance");
		f.setAccessible(true);
		f.set(null, null);
		// Cleared so the home page parses its data again;
		// offlineHomeShowsTheCacheThenTheBundledPage checks that a load fills it.
		LoadingActivity.welcome = null;
		// A city pick waiting: the first home load reloads the page for the city set below and
		// clears this flag, as cityPickerReloadsTheHomePage checks.
		AppShareData.isRefreshCityIndex = true;
		AppShareData.cityName = "北京";
		AppShareData.city_id = 1;
		AppShareData.cityPhone = "400-000-0000";
		AppShareData.cityIndex = 0;
	}

	/** Points the requests back at the stand-in after an offline test. */
	@After
	public void tearDown() {
		// Harness.offline points both proxy ports at port 1 and only start() puts them back, so
		// without this an offline test would break every later test.
		Harness.start();
	}

	private MainTWo home() {
		return home(true);
	}

	/** MainTWo with the home tab; offline: the device has no network and no request gets through. */
	private MainTWo home(boolean online) {
		// Only create() runs here, so the activity's connectivity service can be reached and taken
		// offline before start, resume and the first settle.
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class).create();
		if (!online) {
			// Two parts make the device offline: the dead proxy port makes every connection fail,
			// and the null active network makes the app's own network check report none.
			Harness.offline();
			shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// visible() attaches the window, so findViewById and performClick behave as on a device.
		c.start().postCreate(null).resume().visible();
		Harness.settle();
		return c.get();
	}

	private Intent next(Class<?> cls) {
		// Takes the oldest started Intent not yet taken; null means nothing was started and fails
		// with the expected class's simple name as the message.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull(cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickItem(Activity a, int id, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// A null view, with the position as id, reaches the adapter view's item listener directly;
		// idling the main looper then runs what the listener posted, but requests it started are
		// not waited for.
		v.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device has a GPS fix in Shanghai. */
	private void fixInShanghai() {
		// The shadow geocoder names this locality for any coordinate; the home page shows it
		// without the trailing 市, as homePageOfTheLocatedCity expects.
		Harness.CityGeocoder.city = "上海市";
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// Without these permissions the location manager would refuse the reads.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This fix is what the location manager reports as the last known GPS location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * With the Shanghai fix the located city replaces setUp's default: the city id and service
	 * phone come from the server's city list, and the tags, hot grid, carousel and notice are
	 * those of that city.
	 */
	@Test
	@Config(shadows = Harness.CityGeocoder.class)
	public void homePageOfTheLocatedCity() {
		fixInShanghai();
		MainTWo main = home();
		assertEquals("上海", text(main, R.id.tv_city_name));
		assertEquals(2, AppShareData.city_id);
		assertEquals("400-000-0001", AppShareData.cityPhone);
		// The coordinate is stored longitude first: 121.47, then 31.23, joined by a comma.
		assertEquals("121.47,31.23", PrefUtil.getInstance(app).getLocateCoor());
		assertEquals("本帮菜、粤菜名厨到家", text(main, R.id.tv_first_description));
		assertEquals("粤菜", text(main, R.id.tv_tags_title_0));
		assertEquals("融合菜", text(main, R.id.tv_tags_title_3));
		assertNotNull(((ImageView) main.findViewById(R.id.img_tags_icon_0)).getDrawable());
		assertNotNull(((ImageView) main.findViewById(R.id.img_first_icon)).getDrawable());
		// Two hot entries for this city; the default city's grid has more, as
		// tagHotAndCarouselEntriesOpenTheirScreens clicks position 3.
		assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.mgv_main)).getAdapter().getCount());
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.ll_top_dian)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notice).getVisibility());
		assertEquals("浦东新区全域开通服务", text(main, R.id.tv_notice_desc));
	}

	/**
	 * The fix is there but every request fails: the home page still loads with the default city
	 * and the bundled content.
	 */
	@Test
	@Config(shadows = Harness.CityGeocoder.class)
	public void failedCitySetsStillLoadTheHomePage() {
		fixInShanghai();
		AppShareData.isRefreshCityIndex = false; // no city pick waiting, as on a later start
		Harness.offline();
		MainTWo main = home();
		// getLatestDialog is non-null here only because a dialog was shown; the check is that it
		// was dismissed after the failures.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("北京", text(main, R.id.tv_city_name));
		assertEquals("私厨上门", text(main, R.id.tv_first_title));
	}

	/**
	 * Without the geocoder shadow or a fix, three null results fed to the location listener make
	 * the app open the city picker, passing the text for an unknown current city.
	 */
	@Test
	public void lostLocationFallsBackToBeijing() {
		MainTWo main = home();
		// The home fragment is registered under the tag "index".
		IndexFragTwo index = (IndexFragTwo) main.getSupportFragmentManager().findFragmentByTag("index");
		for (int i = 0; i < 3; i++) {
			index.myListener.onReceiveLocation(null);
		}
		assertEquals("无法定位当前城市", next(SearchCityActivity.class).getStringExtra("citynameDingwei"));
	}

	/**
	 * No network and nothing stored: the page comes from the data bundled with the app, which also
	 * fills LoadingActivity.welcome; once an answer is stored, it wins over the bundle.
	 */
	@Test
	public void offlineHomeShowsTheCacheThenTheBundledPage() throws Exception {
		MainTWo bundled = home(false);
		assertEquals("私厨上门", text(bundled, R.id.tv_first_title));
		assertEquals("北京菜", text(bundled, R.id.tv_tags_title_3));
		assertEquals(2, ((AdapterView<?>) bundled.findViewById(R.id.mgv_main)).getAdapter().getCount());
		assertEquals("四菜一汤", LoadingActivity.welcome.getPackages().get(0).getName());

		// A stored answer in the shape the server sends, code 10000 with a data object holding
		// only the first entry, saved under the key "maindata".
		JSONObject cached = new JSONObject();
		cached.put("code", 10000);
		cached.put("data", new JSONObject().put("first",
				new JSONObject().put("title", "上次的首页").put("description", "离线").put("price", "69").put("icon", "icon_chief")));
		new WelcomeDaoImpl(app).add(new InitData("maindata", cached.toString()));
		MainTWo fromCache = home(false);
		assertEquals("上次的首页", text(fromCache, R.id.tv_first_title));
	}

	/**
	 * The default city's notice opens the feast detail it points to; closing it hides it and
	 * stores a value ending in today's day of the month under "notice1", so a reload on the same
	 * day keeps it hidden.
	 */
	@Test
	public void noticeOpensItsScreenAndIsHiddenForTheDay() {
		MainTWo main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notice).getVisibility());
		assertEquals("春节期间正常接单，年夜饭请提前三天预约", text(main, R.id.tv_notice_desc));
		main.findViewById(R.id.ll_notice).performClick();
		assertEquals("1", next(FamilyFeastDetailActivity.class).getStringExtra("id"));

		main.findViewById(R.id.index_notice_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.ll_notice).getVisibility());
		// The stored value is "11-" followed by today's day, e.g. "11-7" on the seventh.
		assertEquals("11-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
				PrefUtil.getInstance(app).getNoticeId("notice1"));
		// The first load cleared the flag; setting it again makes the second MainTWo load the page
		// anew, as its title check shows.
		AppShareData.isRefreshCityIndex = true;
		MainTWo again = home();
		assertEquals("私厨上门", text(again, R.id.tv_first_title));
		assertEquals(View.GONE, again.findViewById(R.id.ll_notice).getVisibility());
	}

	/**
	 * setup() runs the whole lifecycle in one call; the tags stay the default city's until a pick
	 * on the picker and a resume reload the page.
	 */
	@Test
	public void cityPickerReloadsTheHomePage() {
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class).setup();
		Harness.settle();
		MainTWo main = c.get();
		assertEquals("川菜", text(main, R.id.tv_tags_title_0));
		main.findViewById(R.id.tv_city_name).performClick();
		Intent pick = next(SearchCityActivity.class);
		assertEquals("北京", pick.getStringExtra("cityname"));

		SearchCityActivity picker = Robolectric.buildActivity(SearchCityActivity.class, pick).setup().get();
		Harness.settle();
		// Three cities from the server's list.
		assertEquals(3, ((AdapterView<?>) picker.findViewById(R.id.listView1)).getAdapter().getCount());
		// Tapping the current-city label is refused with a toast here.
		picker.findViewById(R.id.tv_city_name).performClick();
		assertEquals("当前城市暂未开通服务", ShadowToast.getTextOfLatestToast());
		// Position 1 is the city with id 2; choosing it sets the city id and phone and finishes
		// the picker.
		clickItem(picker, R.id.listView1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(2, AppShareData.city_id);
		assertEquals("400-000-0001", AppShareData.cityPhone);

		// The pick left AppShareData.isRefreshCityIndex set, so the resume reloads the home page
		// and clears the flag again.
		c.pause().resume();
		Harness.settle();
		assertEquals("上海", text(main, R.id.tv_city_name));
		assertEquals("融合菜", text(main, R.id.tv_tags_title_3));
		assertFalse(AppShareData.isRefreshCityIndex);
	}

	/**
	 * The phone dialog shows AppShareData.cityPhone as setUp set it.
	 */
	@Test
	public void serviceButtonShowsTheCityPhone() {
		MainTWo main = home();
		main.findViewById(R.id.btn_phone).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("400-000-0000", ((TextView) d.findViewById(R.id.tv_phone)).getText().toString());
	}

	/**
	 * Each home entry routes by its kind: a tag to the cook search with its title and id, hot grid
	 * entries to a party detail, the member page or a cook page, and a carousel item to a feast
	 * detail.
	 */
	@Test
	public void tagHotAndCarouselEntriesOpenTheirScreens() {
		MainTWo main = home();
		main.findViewById(R.id.ll_tags_0).performClick();
		Intent tag = next(CookSearchBreedActivity.class);
		assertEquals("川菜", tag.getStringExtra("title"));
		assertEquals("1", tag.getStringExtra("tag_id"));

		clickItem(main, R.id.mgv_main, 0);
		assertEquals("1", next(HotDetailActivity.class).getStringExtra("id"));
		clickItem(main, R.id.mgv_main, 2);
		next(MemberTypeActivity.class);
		clickItem(main, R.id.mgv_main, 3);
		assertEquals("3", next(CookDetailActivity.class).getStringExtra("id"));

		clickItem(main, R.id.gallery, 0);
		assertEquals("1", next(FamilyFeastDetailActivity.class).getStringExtra("id"));
	}

	/**
	 * Two feasts in the list; the detail is built from the Intent the list started, so it loads
	 * the feast the list passed.
	 */
	@Test
	public void familyFeastListDetailImagesAndShare() {
		FamilyFeastActivity list = Robolectric.buildActivity(FamilyFeastActivity.class).setup().get();
		Harness.settle();
		assertEquals(2, ((AdapterView<?>) list.findViewById(R.id.mlv_main)).getAdapter().getCount());
		clickItem(list, R.id.mlv_main, 0);
		Intent open = next(FamilyFeastDetailActivity.class);
		assertEquals("1", open.getStringExtra("id"));

		FamilyFeastDetailActivity detail = Robolectric.buildActivity(FamilyFeastDetailActivity.class, open).setup().get();
		Harness.settle();
		assertEquals("年夜饭家宴", text(detail, R.id.tv_name));
		assertEquals("在家吃一顿团圆饭", text(detail, R.id.tv_slogan));
		// Recipe names are padded with spaces in the joined text, so the check looks for one name
		// with its padding.
		assertTrue(text(detail, R.id.tv_recipes).contains("松鼠鳜鱼    "));
		assertEquals("最新图片(4)", text(detail, R.id.tv_img_num));
		// Flow steps are numbered from 1 and joined by newlines.
		assertEquals("1、电话预约并确定菜单\n2、厨师提前采购食材\n3、上门烹饪并摆盘\n4、餐后收拾厨房", text(detail, R.id.tv_service_flow));

		detail.findViewById(R.id.tv_all_image).performClick();
		// The full image list shows four images; tapping the third opens the pager on it.
		FamilyFeastTwoMenuActivity menu = Robolectric.buildActivity(FamilyFeastTwoMenuActivity.class,
				next(FamilyFeastTwoMenuActivity.class)).setup().get();
		assertEquals(4, ((AdapterView<?>) menu.findViewById(R.id.mgv_menu_list)).getAdapter().getCount());
		clickItem(menu, R.id.mgv_menu_list, 2);
		FamilyFeastTwoImageVpActivity pager = Robolectric.buildActivity(FamilyFeastTwoImageVpActivity.class,
				next(FamilyFeastTwoImageVpActivity.class)).setup().get();
		// The pager label counts from 1 ("3/4") while the ViewPager item is zero-based (2).
		assertEquals("3/4", text(pager, R.id.tv_number));
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
		detail.findViewById(R.id.img_tu2).performClick();
		// The second thumbnail passes index 1.
		assertEquals(1, next(FamilyFeastTwoImageVpActivity.class).getIntExtra("index", -1));

		// Sharing from the detail closes the share dialog and toasts the failure once the share
		// call has run.
		detail.findViewById(R.id.btn_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.lLayout_share_to_weixin).performClick();
		Harness.settle();
		assertFalse(share.isShowing());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A party item goes from its detail to the order form, which refuses to submit until an
	 * address and a time are set, then places the order on the server and opens the private pay
	 * screen.
	 */
	@Test
	public void partyDetailOrderFormAndSubmit() throws Exception {
		// Logs this phone in; the order placed below is read back from the server under the same
		// number.
		CookJobsTest.login(app, "13800138000");
		PrefUtil.getInstance(app).setXiaoQu(null); // no stored address
		Intent party = new Intent(app, HotDetailActivity.class).putExtra("id", "1");
		HotDetailActivity detail = Robolectric.buildActivity(HotDetailActivity.class, party).setup().get();
		Harness.settle();
		assertEquals("家庭派对", text(detail, R.id.tv_name));
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.mlv_main)).getAdapter().getCount());
		// Tapping an item loads its detail first, hence the settle before the form's Intent is
		// read.
		clickItem(detail, R.id.mlv_main, 0);
		Harness.settle();
		Intent form = next(HotPrompActivity.class);
		assertEquals("生日宴", ((HotServiceItemDetail) form.getSerializableExtra("hotServiceItemDetail")).getName());
		@SuppressWarnings("unchecked")
		List<WorkDay> dates = (List<WorkDay>) form.getSerializableExtra("dates");
		// The form gets the bookable dates with the item, nine here; the first is what the time
		// dialog keeps when confirmed unchanged.
		assertEquals(9, dates.size());

		ActivityController<HotPrompActivity> c = Robolectric.buildActivity(HotPrompActivity.class, form).setup();
		HotPrompActivity promp = c.get();
		assertEquals("1999", text(promp, R.id.tv_price));
		assertEquals("8-10人", text(promp, R.id.tv_desc_top));
		// No stored address, so the empty-address block shows and the first submit is refused.
		assertEquals(View.VISIBLE, promp.findViewById(R.id.ll_address_gone).getVisibility());
		promp.findViewById(R.id.btn_submit).performClick();
		assertEquals("请您完善地址信息", ShadowToast.getTextOfLatestToast());

		// the address picked from the list is shown, also after the screen resumes
		promp.findViewById(R.id.ll_address).performClick();
		Intent pick = next(CookAddressListActivity.class);
		CookAddressListActivity addresses = Robolectric.buildActivity(CookAddressListActivity.class, pick).setup().get();
		Harness.settle();
		clickItem(addresses, R.id.Lv_address_list, 0);
		assertTrue(addresses.isFinishing());
		// Hands the address list's result Intent to the form as the answer to the request it
		// started.
		shadowOf(promp).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		c.pause().resume();
		assertEquals(View.VISIBLE, promp.findViewById(R.id.ll_address_visible).getVisibility());
		assertEquals(View.GONE, promp.findViewById(R.id.ll_address_gone).getVisibility());
		assertEquals("李先生", text(promp, R.id.tv_user_name));
		// The shown address joins the community and the door number.
		assertEquals("望京SOHOT1-1201", text(promp, R.id.tv_user_address));

		promp.findViewById(R.id.btn_submit).performClick();
		assertEquals("请您选择时间", ShadowToast.getTextOfLatestToast());
		promp.findViewById(R.id.ll_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// Confirming the time dialog without a change keeps the first date.
		time.findViewById(R.id.btn_date_hour_ok).performClick();
		assertEquals(View.VISIBLE, promp.findViewById(R.id.ll_time_visible).getVisibility());
		assertEquals(dates.get(0).getDate(), text(promp, R.id.tv_year_mon_day));
		((EditText) promp.findViewById(R.id.et_desc)).setText("请准备生日蜡烛");

		promp.findViewById(R.id.btn_submit).performClick();
		Harness.settle();
		Intent pay = next(PayPromptlyPrivateActivity.class);
		// A party order goes to payment with isorder false, unlike an order paid from the order
		// list.
		assertFalse(pay.getBooleanExtra("isorder", true));
		String orderid = pay.getStringExtra("orderid");
		// The order id passed on is the first order the server holds for this phone, and it
		// carries the memo typed and the address picked.
		assertEquals(orderid, Harness.server().orders("13800138000").get(0).get("id"));
		assertEquals("请准备生日蜡烛", Harness.server().order(orderid).get("memo"));
		assertEquals("望京SOHO", Harness.server().order(orderid).get("community"));
		// The submit button stays disabled once the order is placed.
		assertFalse(promp.findViewById(R.id.btn_submit).isEnabled());
	}

	/**
	 * A done screen for a paid private package offers to see the order; returning from that order
	 * screen and the back button each start MainTWo asking for the order tab, while a done screen
	 * without extras only goes home.
	 */
	@Test
	public void doneScreenRoutesOnward() {
		Intent paid = new Intent(app, HotPrompOkActivity.class).putExtra("ispackage", true).putExtra("isXianShang", true)
				.putExtra("orderid", "5").putExtra("isPrivate", true);
		HotPrompOkActivity done = Robolectric.buildActivity(HotPrompOkActivity.class, paid).setup().get();
		assertEquals("订单支付成功", text(done, R.id.tv_status));
		assertEquals("查看订单", text(done, R.id.btn_see_order));
		assertEquals("订单", text(done, R.id.btn_back));
		done.findViewById(R.id.btn_see_order).performClick();
		Intent order = next(MyOrderDetailTwoActivity.class);
		assertEquals("5", order.getStringExtra("id"));
		assertTrue(order.getBooleanExtra("isPrivate", false));
		// Even RESULT_CANCELED from the order detail starts MainTWo with isgoorder.
		shadowOf(done).receiveResult(order, Activity.RESULT_CANCELED, null);
		assertTrue(next(MainTWo.class).getBooleanExtra("isgoorder", false));
		done.findViewById(R.id.btn_back).performClick();
		assertTrue(next(MainTWo.class).getBooleanExtra("isgoorder", false));

		HotPrompOkActivity plain = Robolectric.buildActivity(HotPrompOkActivity.class,
				new Intent(app, HotPrompOkActivity.class)).setup().get();
		assertEquals("返回首页", text(plain, R.id.btn_see_order));
		plain.findViewById(R.id.btn_see_order).performClick();
		// The plain screen starts MainTWo with no order-tab request at all.
		assertFalse(next(MainTWo.class).hasExtra("isgoorder"));
	}
}
