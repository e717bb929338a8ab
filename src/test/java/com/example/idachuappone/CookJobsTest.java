/*
 * Drives the cook screens in Robolectric against the server the Harness starts. Each test begins
 * from fresh(), and the shared helpers are static and package-visible. login signs in by calling
 * the API directly with HttpURLConnection instead of using the login screen, then writes the
 * results into PrefUtil. Each next activity is built by hand from the intent the previous one
 * queued, and Harness.settle after each action lets requests answer and their callbacks run. Some
 * assertions read the users and orders the server stored, through Harness.server().
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.CookPromptlyActivity;
import com.example.idachuappone.cook.activity.CookSearchBreedActivity;
import com.example.idachuappone.cook.activity.CookXuanGreedActivity;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Tags;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.activity.CommentListActivity;
import com.example.idachuappone.person.activity.CookAddressListActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.ui.RefreshListView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cook tab and search, the cook detail, the dish picker, the confirm screen and the quick booking. */
@RunWith(RobolectricTestRunner.class)
public class CookJobsTest {
	/**
	 * Harness.server().user(PHONE) looks up this number's record on the server.
	 */
	static final String PHONE = "13800138000";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A fresh setup per test keeps static login, city and pay state from leaking in from an
		// earlier test.
		app = fresh();
	}

	/** Starts the stand-in, forgets the stored login and loads the welcome data as the splash does. */
	static Application fresh() throws Exception {
		Harness.start();
		Application app = RuntimeEnvironment.getApplication();
		// Reflection sets the private static spInstance to null, so the next getInstance builds a
		// new one. If the field is renamed, every test here fails with NoSuchFieldException.
		Field f = PrefUtil.class.getDeclaredField("spInstance");
		f.setAccessible(true);
		f.set(null, null);
		// City 1 matches the city_id=1 cookie that call sends and the city check in the search
		// test.
		AppShareData.city_id = 1;
		// This static is reset so a value left by an earlier test does not carry over.
		PayPromptlyActivity.code = -10000;
		// No splash runs in these tests, so the welcome answer is fetched directly and parsed the
		// same way CookEntityTest parses a body.
		LoadingActivity.welcome = new WelcomeDto().getWelcome(app, NetUtil.unescapeUnicode(call("GET", "welcome", null, null)));
		return app;
	}

	/** One request to the stand-in through the proxy, as the app sends it. */
	static String call(String method, String path, String form, String auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.homechef.example/api/" + path).openConnection();
		c.setRequestMethod(method);
		// A null auth sends an empty auth value. The city is always 1.
		c.setRequestProperty("Cookie", "auth=" + (auth == null ? "" : auth) + "; city_id=1");
		// A non-null form makes this a request with a URL-encoded body, and the caller must
		// already have encoded the values.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws for an HTTP error status, so a failing request fails the test
		// right here.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toString("UTF-8");
	}

	/** Waits for the requests in flight and runs their callbacks on the main looper, without reconnecting. */
	static void answer() throws InterruptedException {
		// This polls every 10 ms with no timeout until the app's HttpUtils reports no running
		// requests, then runs the queued callbacks.
		while (HttpUtils.running() > 0) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String enc(String s) throws Exception {
		// This is UTF-8 form encoding for values that hold non-ASCII or reserved characters.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Signs in through send_code/check_code and stores the login and first address as LoginActivity does. */
	static String login(Context ctx, String phone) throws Exception {
		// The send_code answer carries the verifycode, which the test echoes straight back to
		// check_code.
		String code = new JSONObject(call("POST", "user/send_code", "phone=" + phone, null)).getString("verifycode");
		JSONObject d = new JSONObject(call("POST", "user/check_code", "phone=" + phone + "&code=" + code, null))
				.getJSONObject("data");
		String auth = d.getString("auth");
		PrefUtil p = PrefUtil.getInstance(ctx);
		p.setUID(d.getJSONObject("user").getString("uid"));
		p.setAuth(auth);
		p.setPhone(phone);
		JSONArray addresses = new JSONObject(call("GET", "user/info", null, auth)).getJSONObject("data")
				.optJSONArray("addresses");
		// Only the first address is copied. Its phone overwrites the login phone, and the position
		// is stored as "lng,lat", the same order the tests use with setLocateCoor.
		if (addresses != null && addresses.length() > 0) {
			JSONObject a = addresses.getJSONObject(0);
			p.setUserAddressId(a.getString("id"));
			p.setName(a.getString("name"));
			p.setPhone(a.getString("phone"));
			p.setArea(a.getString("area"));
			p.setXiaoQu(a.getString("community"));
			p.setDoor(a.getString("door_number"));
			p.setFimallyLocateCoor(a.getString("lng") + "," + a.getString("lat"));
		}
		// The token can be used for later call()s that need to be signed in.
		return auth;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume and makes the window visible. The settle
		// afterwards lets the requests made in onCreate answer.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		Harness.settle();
		return a;
	}

	/** The next screen of that class the activity started (earlier ones of other classes are skipped). */
	static Intent started(Activity a, Class<?> cls) {
		ShadowActivity s = shadowOf(a);
		Intent i;
		// Reading consumes the queue: intents of other classes queued before the match are lost,
		// and those after it remain. It expects explicit intents, and one without a component
		// throws a NullPointerException here.
		while ((i = s.getNextStartedActivity()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener is set, so a view with no listener
		// fails the assert.
		assertTrue(a.findViewById(id).performClick());
		Harness.settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static void pick(ListView lv, int position) {
		// The view passed is null and the position doubles as the id, so this only suits item
		// listeners that use the position or the id.
		lv.performItemClick(null, position, position);
		Harness.settle();
	}

	/** A user with no stored address picks the first of the list on the booking form, which keeps it after a resume. */
	static void pickFirstAddress(ActivityController<? extends Activity> c) {
		Activity a = c.get();
		// The form starts in its no-address state, which is why callers clear the stored community
		// first.
		assertEquals(View.VISIBLE, shown(a, R.id.ll_address_gone));
		click(a, R.id.ll_address);
		// Clicking asked for a result, and the pending request gives both the intent to build the
		// list screen from and the request code to answer.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		CookAddressListActivity list = start(CookAddressListActivity.class, req.intent);
		pick((ListView) list.findViewById(R.id.Lv_address_list), 0);
		// receiveResult matches req.intent to that pending request, so onActivityResult gets its
		// request code along with the list screen's result intent.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// Pausing and resuming checks that onResume does not throw the picked address away.
		c.pause().resume();
		assertEquals(View.VISIBLE, shown(a, R.id.ll_address_visible));
		assertEquals(View.GONE, shown(a, R.id.ll_address_gone));
	}

	private static ListAdapter inner(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once it has headers or footers.
		// Unwrapping it counts only the data rows.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static List<String> cooks(CookSearchBreedActivity a) {
		ListAdapter ad = inner(((PullToRefreshListView) a.findViewById(R.id.lv_cook)).getRefreshableView());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each item is a CookResult, and the names are listed in adapter order, so order
			// assertions check the sort.
			names.add(((CookResult) ad.getItem(i)).getName());
		}
		return names;
	}

	private static void pull(CookSearchBreedActivity a, boolean down) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_cook)).getRefreshableView();
		long t = SystemClock.uptimeMillis();
		// There are no move events between the two touches. With down true the drag goes from y
		// 300 to 600, and with false to 100, which the test below treats as asking for another
		// page.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, down ? 600 : 100, 0));
		Harness.settle();
	}

	private static ListView popupList() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// This asserts that the most recent popup is still showing before its list is read.
		assertTrue(p.isShowing());
		return (ListView) p.getContentView().findViewById(R.id.lv_breed);
	}

	@Test
	public void cookTabListsTheServersTagsAndOpensTheSearchOfOne() {
		// A position with a current time is stored before the screen is built, so PrefUtil holds a
		// recent fix.
		PrefUtil.getInstance(app).setLocateTime(System.currentTimeMillis());
		PrefUtil.getInstance(app).setLocateCoor("116.46,39.95");
		MainTWo main = start(MainTWo.class, new Intent(app, MainTWo.class));
		main.findViewById(R.id.rbtn_cook).performClick();
		Harness.settle();
		ListView lv = (ListView) main.findViewById(R.id.lv_breed);
		// The list has 10 tags with "全部" at index 0. Index 2 is 粤菜, and its id "2" travels as the
		// tag_id extra.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("全部", ((Tags) lv.getAdapter().getItem(0)).getName());
		assertEquals("粤菜", ((Tags) lv.getAdapter().getItem(2)).getName());
		pick(lv, 2);
		Intent i = started(main, CookSearchBreedActivity.class);
		assertEquals("2", i.getStringExtra("tag_id"));
		assertEquals("粤菜", i.getStringExtra("title"));

		CookSearchBreedActivity search = start(CookSearchBreedActivity.class, i);
		assertEquals(Arrays.asList("陈志明"), cooks(search));
	}

	@Test
	public void searchFiltersByTagAreaAndSortPagesRefreshesAndOpensACook() {
		PrefUtil.getInstance(app).setLocateTime(System.currentTimeMillis());
		PrefUtil.getInstance(app).setLocateCoor("116.46,39.95");
		CookSearchBreedActivity a = start(CookSearchBreedActivity.class, new Intent(app, CookSearchBreedActivity.class)
				.putExtra("tag_id", "4").putExtra("title", "家常菜"));
		assertEquals("家常菜", text(a, R.id.tv_cook_tags));
		// Before any filter is set, tag 4 gives 3 cooks. containsAll is used because order is only
		// asserted once a sort is chosen.
		assertEquals(3, cooks(a).size());
		assertTrue(cooks(a).containsAll(Arrays.asList("王建国", "李秀英", "孙悦")));

		click(a, R.id.ll_address_main);
		ListView areas = popupList();
		assertEquals("海淀区", areas.getAdapter().getItem(3));
		// Area index 3, 海淀区, narrows the list to 2 cooks.
		pick(areas, 3);
		assertEquals("海淀区", text(a, R.id.tv_cook_address));
		assertTrue(cooks(a).containsAll(Arrays.asList("李秀英", "孙悦")));
		assertEquals(2, cooks(a).size());

		click(a, R.id.ll_sort);
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The sort popup is read directly because its button is not a list. Sorting by bookings
		// fixes the order of the two cooks.
		assertTrue(sort.getContentView().findViewById(R.id.btn_promp_num).performClick());
		Harness.settle();
		assertEquals("预订次数", text(a, R.id.tv_cook_sort));
		assertEquals(Arrays.asList("李秀英", "孙悦"), cooks(a));

		click(a, R.id.ll_tags);
		// Going back to tag "全部" leaves the same two cooks under the chosen area and sort.
		pick(popupList(), 0);
		assertEquals("全部", text(a, R.id.tv_cook_tags));
		assertEquals(Arrays.asList("李秀英", "孙悦"), cooks(a));

		// Asking for the next page finds nothing, so the toast shows and the count stays at 2. A
		// refresh then reloads the same list.
		pull(a, false);
		assertTrue(ShadowToast.showedToast("没有更多数据了"));
		assertEquals(2, cooks(a).size());
		pull(a, true);
		assertEquals(Arrays.asList("李秀英", "孙悦"), cooks(a));

		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_cook)).getRefreshableView();
		pick(lv, 1);
		// Row position 1 opens the detail screen with the id extra "2".
		assertEquals("2", started(a, CookDetailActivity.class).getStringExtra("id"));
		// When the stored city differs from the cook's, the tap only shows a toast and starts
		// nothing. The city is put back to 1 for the steps after.
		AppShareData.city_id = 2;
		pick(lv, 1);
		assertTrue(ShadowToast.showedToast("本厨师与您不在同一个城市，请您预约其他厨师吧！"));
		assertNull(started(a, CookDetailActivity.class));
		AppShareData.city_id = 1;

		click(a, R.id.ll_address_main);
		// Area index 1 without a login shows the toast and asks for the login screen with request
		// code 111.
		pick(popupList(), 1);
		assertTrue(ShadowToast.showedToast("请先登录"));
		assertEquals(111, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aLinkGivingOnlyTheTagNameFiltersByThatTag() {
		PrefUtil.getInstance(app).setLocateTime(System.currentTimeMillis());
		PrefUtil.getInstance(app).setLocateCoor("116.46,39.95");
		CookSearchBreedActivity a = start(CookSearchBreedActivity.class, new Intent(app, CookSearchBreedActivity.class)
				.putExtra("title", "川菜"));
		assertEquals("川菜", text(a, R.id.tv_cook_tags));
		assertEquals(Arrays.asList("王建国"), cooks(a));
	}

	@Test
	public void cookDetailShowsTheCookItsGuideCommentsAndKeepsTheFavouriteOnTheServer() throws Exception {
		// The login lets the favourite toggle reach the server.
		login(app, PHONE);
		CookDetailActivity a = start(CookDetailActivity.class, new Intent(app, CookDetailActivity.class).putExtra("id", "1"));
		assertEquals("王建国", text(a, R.id.tv_name));
		assertEquals("川菜、家常菜", text(a, R.id.tv_greed));
		assertEquals("服务评价(12)", text(a, R.id.tv_comment_num));
		assertEquals(View.VISIBLE, shown(a, R.id.ll_comment_1));
		assertEquals(View.VISIBLE, shown(a, R.id.ll_comment_all));
		// Twelve comments give two inline rows plus the link to the full list. The button reads
		// 选菜预订 for cook 1, and cook 3 below reads 立即预订.
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_comment)).getAdapter().getCount());
		assertEquals(View.VISIBLE, shown(a, R.id.btn_promptly_submit1));
		assertEquals("选菜预订", text(a, R.id.btn_promptly_submit1));

		assertEquals(View.VISIBLE, shown(a, R.id.rl_ceng));
		View guide = a.findViewById(R.id.rl_ceng);
		long t = SystemClock.uptimeMillis();
		// A tap (down then up at 5,5) on the guide overlay hides it and stores the flag in
		// PrefUtil.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
		Harness.settle();
		assertEquals(View.GONE, shown(a, R.id.rl_ceng));
		assertTrue(PrefUtil.getInstance(app).getCookYinDao());

		// The favourites list is taken once, before the clicks. The checks after each click rely
		// on the server changing this same list object.
		List<?> favorites = (List<?>) Harness.server().user(PHONE).get("favorites");
		click(a, R.id.img_collect);
		assertTrue(ShadowToast.showedToast("收藏成功"));
		assertTrue(favorites.contains("1"));
		click(a, R.id.img_collect);
		assertTrue(ShadowToast.showedToast("取消收藏"));
		assertFalse(favorites.contains("1"));

		click(a, R.id.ll_comment_all);
		Intent i = started(a, CommentListActivity.class);
		assertEquals("王建国", i.getStringExtra("title"));
		CommentListActivity list = start(CommentListActivity.class, i);
		RefreshListView lv = (RefreshListView) list.findViewById(R.id.lv_comment);
		assertEquals(10, inner(lv).getCount());
		// Each round scrolls to the last row and then goes idle, which asks for more. Across two
		// rounds the list grows from 10 to 12 rows, and the toast shows once nothing is left.
		for (int round = 0; round < 2; round++) {
			lv.onScroll(lv, 0, lv.getCount(), lv.getCount());
			lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Harness.settle();
		}
		assertEquals(12, inner(lv).getCount());
		assertTrue(ShadowToast.showedToast("没有更多数据了"));
	}

	@Test
	public void aFavouriteTapBeforeTheCookHasLoadedDoesNothing() throws Exception {
		login(app, PHONE);
		Harness.offline();
		CookDetailActivity a = Robolectric.buildActivity(CookDetailActivity.class,
				new Intent(app, CookDetailActivity.class).putExtra("id", "1")).setup().get();
		answer();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.netFail)));
		// The cook never loaded, so the collect tap must not add a favourite on the server.
		click(a, R.id.img_collect);
		assertFalse(((List<?>) Harness.server().user(PHONE).get("favorites")).contains("1"));
	}

	/** Picks the first free time and the package at that index in the detail's dialogs. */
	private static void pickTimeAndPackage(CookDetailActivity a, int pkg) {
		click(a, R.id.ll_time);
		Dialog time = ShadowDialog.getLatestDialog();
		// OK in the time dialog accepts its default, the first free time.
		assertTrue(time.findViewById(R.id.btn_ok).performClick());
		click(a, R.id.ll_packages);
		Dialog packages = ShadowDialog.getLatestDialog();
		pick((ListView) packages.findViewById(R.id.picker_packages), pkg);
		assertTrue(packages.findViewById(R.id.btn_packages_ok).performClick());
	}

	@Test
	public void cookDetailPickersBookAFewDishesStraightAndChecksWhatIsMissing() {
		// Cook 3 is opened without a login, so both the favourite and the final submit ask for a
		// login first.
		CookDetailActivity a = start(CookDetailActivity.class, new Intent(app, CookDetailActivity.class).putExtra("id", "3"));
		assertEquals("立即预订", text(a, R.id.btn_promptly_submit1));
		click(a, R.id.img_collect);
		assertTrue(ShadowToast.showedToast("请先登录"));
		// Request code 15 marks the login asked for by the favourite.
		assertEquals(15, shadowOf(a).getNextStartedActivityForResult().requestCode);
		click(a, R.id.btn_promptly_submit1);
		assertTrue(ShadowToast.showedToast("请选择用餐时间"));

		pickTimeAndPackage(a, 1);
		// The label is "MM月dd日", an optional day label, a space, then the hour with ":00".
		assertTrue(text(a, R.id.tv_time).matches("\\d{2}月\\d{2}日.* \\d{2}:00"));
		assertEquals("六菜一汤/129元(适合4-6人用餐)", text(a, R.id.tv_packages));
		click(a, R.id.btn_promptly_submit1);
		Intent i = started(a, CookPromptlyActivity.class);
		// The default is true, so this only passes if the extra is present and false. Cook 3 skips
		// the dish picker.
		assertFalse(i.getBooleanExtra("enough10", true));

		CookPromptlyActivity p = start(CookPromptlyActivity.class, i);
		assertEquals("陈志明", text(p, R.id.tv_name));
		assertEquals("六菜一汤/129元", text(p, R.id.tv_package_name));
		assertEquals("菜品厨师推荐或自主选择", text(p, R.id.tv_greed_list));
		click(p, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("您还没有登录，请先登录"));
		// Request code 255 marks the login asked for by the confirm screen.
		assertEquals(255, shadowOf(p).getNextStartedActivityForResult().requestCode);
	}

	private static CookXuanGreedActivity toDishPicker(Context app, int pkg) {
		CookDetailActivity a = start(CookDetailActivity.class, new Intent(app, CookDetailActivity.class).putExtra("id", "1"));
		pickTimeAndPackage(a, pkg);
		click(a, R.id.btn_promptly_submit1);
		Intent i = started(a, CookXuanGreedActivity.class);
		// The default is false here, so the extra must be present and true for cook 1.
		assertTrue(i.getBooleanExtra("enough10", false));
		return start(CookXuanGreedActivity.class, i);
	}

	@Test
	public void manyRecipesGoThroughTheDishPickerAndTheConfirmScreenSavesTheOrder() throws Exception {
		login(app, PHONE);
		CookXuanGreedActivity x = toDishPicker(app, 0);
		ListView dishes = (ListView) x.findViewById(R.id.mlv_main);
		assertEquals(14, dishes.getAdapter().getCount());
		// Picks 0 to 7 are taken and the ninth is refused. Toggling 5, 6 and 7 off again leaves
		// dishes 0 to 4, so the count is 5.
		for (int k = 0; k < 9; k++) {
			pick(dishes, k);
		}
		assertTrue(ShadowToast.showedToast("最多选择八个菜哦"));
		assertEquals("八菜\n129元", text(x, R.id.tv_package_name));
		for (int k = 5; k < 8; k++) {
			pick(dishes, k);
		}
		assertEquals("5", text(x, R.id.tv_count));
		assertEquals(View.VISIBLE, shown(x, R.id.tv_greed_jia));
		// Five dishes on the four-dish package add one extra dish at 30 yuan.
		assertEquals("加菜\n30元", text(x, R.id.tv_greed_jia));
		click(x, R.id.ll_ok);
		Intent i = started(x, CookPromptlyActivity.class);
		assertEquals(5, ((List<?>) i.getSerializableExtra("listXuanOk")).size());

		// Clearing the community puts the confirm form in the no-address state that
		// pickFirstAddress expects.
		PrefUtil.getInstance(app).setXiaoQu(null);
		ActivityController<CookPromptlyActivity> c = Robolectric.buildActivity(CookPromptlyActivity.class, i).setup();
		CookPromptlyActivity p = c.get();
		assertEquals("四菜一汤/69元  加菜/30元", text(p, R.id.tv_package_name));
		assertEquals("宫保鸡丁  水煮鱼  麻婆豆腐  回锅肉  鱼香肉丝  ", text(p, R.id.tv_greed_list));
		pickFirstAddress(c);
		// The address line is the community followed by the door number.
		assertEquals("望京SOHOT1-1201", text(p, R.id.tv_user_address));
		((EditText) p.findViewById(R.id.et_desc)).setText("少放辣");
		click(p, R.id.btn_submit);
		Intent pay = started(p, PayPromptlyActivity.class);
		assertFalse(pay.getBooleanExtra("isprom", true));
		Map<String, Object> order = Harness.server().order(pay.getStringExtra("orderid"));
		assertEquals("1", String.valueOf(order.get("cook")));
		assertEquals(5, ((List<?>) order.get("recipes")).size());
		// The price is the 69-yuan package plus the 30-yuan extra dish: 69 + 30 = 99.
		assertEquals(99.0, ((Number) order.get("pay_price")).doubleValue(), 0.001);
		assertEquals("少放辣", order.get("memo"));
		assertEquals("望京SOHO", order.get("community"));
	}

	@Test
	public void sixDishesOnTheEightDishPackageKeepTheEightDishPrice() throws Exception {
		login(app, PHONE);
		// Package index 2 is the eight-dish package at 129. Six dishes are fewer than eight, yet
		// the price stays 129 and the tips show.
		CookXuanGreedActivity x = toDishPicker(app, 2);
		ListView dishes = (ListView) x.findViewById(R.id.mlv_main);
		for (int k = 0; k < 6; k++) {
			pick(dishes, k);
		}
		click(x, R.id.ll_ok);
		CookPromptlyActivity p = start(CookPromptlyActivity.class, started(x, CookPromptlyActivity.class));
		assertEquals("八菜一汤/129元", text(p, R.id.tv_package_name));
		assertEquals(View.VISIBLE, shown(p, R.id.tv_tips));
		// getPrive is private and is reached by name through reflection, so renaming it breaks
		// this test.
		Method price = CookPromptlyActivity.class.getDeclaredMethod("getPrive");
		price.setAccessible(true);
		assertEquals(129f, (Float) price.invoke(p), 0.001f);
	}

	@Test
	public void quickBookingTakesTimePackageAddressAndOpensThePayScreen() throws Exception {
		Harness.httpsOnly(true); // the requests go over https only
		PrompTwoCookActivity q = start(PrompTwoCookActivity.class, new Intent(app, PrompTwoCookActivity.class));
		assertEquals(View.VISIBLE, shown(q, R.id.ll_address_gone));
		click(q, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("您还没有登录，请先登录"));
		// Without a login, submit opens the login screen directly rather than asking for a result.
		assertEquals(LoginActivity.class.getName(), started(q, LoginActivity.class).getComponent().getClassName());

		login(app, PHONE);
		PrefUtil.getInstance(app).setXiaoQu(null);
		ActivityController<PrompTwoCookActivity> c = Robolectric.buildActivity(PrompTwoCookActivity.class,
				new Intent(app, PrompTwoCookActivity.class)).setup();
		q = c.get();
		pickFirstAddress(c);
		assertEquals("李先生", text(q, R.id.tv_user_name));
		click(q, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("请选择用餐时间"));
		click(q, R.id.ll_time);
		// OK in this dialog accepts the default date and hour.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_hour_ok).performClick());
		assertEquals(View.VISIBLE, shown(q, R.id.ll_time_visible));
		click(q, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("请选择做几个菜"));
		click(q, R.id.ll_package);
		Dialog packages = ShadowDialog.getLatestDialog();
		pick((ListView) packages.findViewById(R.id.picker_packages), 1);
		assertTrue(packages.findViewById(R.id.btn_packages_ok).performClick());
		assertEquals("六菜一汤/99元(适合4-6人用餐)", text(q, R.id.tv_packages));
		q.findViewById(R.id.rbtn_false).performClick();
		// Every request is answered with an HTML page. The app shows app_error and enables submit
		// again, and normal answers come back before the retry.
		Harness.server().answerAll("<html><body>维护中</body></html>");
		click(q, R.id.btn_submit);
		Harness.server().answerAll(null);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.app_error)));
		assertTrue(q.findViewById(R.id.btn_submit).isEnabled());
		click(q, R.id.btn_submit);
		Intent pay = started(q, PayPromptlyActivity.class);
		// Quick booking marks isprom true, while the cook booking above sent false. The saved
		// order has type "2".
		assertTrue(pay.getBooleanExtra("isprom", false));
		Map<String, Object> order = Harness.server().order(pay.getStringExtra("orderid"));
		assertEquals("2", order.get("type"));
		assertEquals("六菜一汤", order.get("package_name"));
		assertEquals(1, ((Number) order.get("ingredient")).intValue());
		assertEquals("望京SOHO", order.get("community"));
		Harness.httpsOnly(false);
	}
}
