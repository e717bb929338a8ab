/*
 * Tests of the order screens that set up their orders through the stub server's HTTP API, then
 * open the app on them. book() and its wrappers place orders as the logged-in user and move them
 * along (paid offline, in service, finished, paid online), while Harness.server() reads or changes
 * the server's order maps. Each test logs in a phone number of its own, so orders left on the
 * long-lived server by earlier tests never show in its lists. The Media provider plays the
 * device's photo album for the comment picker, and native graphics let real JPEG files be written.
 * click() and answer() settle after each action, so server answers are applied before the next
 * check.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.order.OrderFragTwo;
import com.example.idachuappone.order.activity.ImageGridActivity;
import com.example.idachuappone.order.activity.MyOrderDetailTimeTwoActivity;
import com.example.idachuappone.order.activity.MyOrderDetailTimeTwoPrivateActivity;
import com.example.idachuappone.order.activity.MyOrderDetailTwoActivity;
import com.example.idachuappone.order.activity.MyOrderImageDeleteActivity;
import com.example.idachuappone.order.activity.OrderClearOkActivity;
import com.example.idachuappone.order.activity.OrderClearTimeActivity;
import com.example.idachuappone.order.activity.SubmitCommentActivity;
import com.example.idachuappone.order.entity.Bimp;
import com.example.idachuappone.order.frag.FragOrderAll;
import com.example.idachuappone.person.activity.IdeaActivity;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The order jobs: the order tab's lists, the order detail, the comment with photos and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {
	/**
	 * Seeded from the clock so runs get different numbers; setUp puts the low seven digits after
	 * "1390", e.g. 4217 gives 1390 then 0004217.
	 */
	private static int phones = (int) (System.currentTimeMillis() % 100000);
	private String phone;
	private String auth;

	/** The device's images as MediaStore answers them: path, bucket id, bucket name. */
	public static class Media extends ContentProvider {
		/**
		 * Shared with the test thread: photos() appends and setUp clears; each row holds path,
		 * bucket id and bucket name.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Selection and sort are ignored and every row is returned; each row has three values, so
		 * the query must ask for exactly three columns or addRow throws.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(cols);
			for (String[] r : rows) {
				c.addRow(new Object[] { r[0], r[1], r[2] });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Harness.start();
		Field f = PrefUtil.class.getDeclaredField("spInstance");
		f.setAccessible(true);
		f.set(null, null);
		LoadingActivity.welcome = null;
		AppShareData.city_id = 1;
		// Cleared so the rate-the-app dialog shows only where a test asks for it.
		AppShareData.ISSHOWDIALOGORDERCOMMENT = false;
		AppShareData.isRefreshImageUpload = false;
		// Refresh flags left set by an earlier test would reload lists at times a test does not
		// expect.
		AppShareData.isRefreshOrderAll = AppShareData.isRefreshOrderPay = AppShareData.isRefreshOrderComment = false;
		// With this off the comment screen's share reports failure;
		// momentsShareFailsWithoutClientAndIsReportedWhenDone turns it on.
		Platform.setTestComplete(false);
		Media.rows.clear();
		phone = "1390" + String.format("%07d", phones++ % 10000000);
		// The cookie the login returns is what api() sends, so every order below belongs to this
		// phone.
		auth = CookJobsTest.login(RuntimeEnvironment.getApplication(), phone);
	}

	@After
	public void tearDown() {
		Platform.setTestComplete(false);
	}

	// ------------------------------------------------------------------ the server side

	/** A POST with the logged-in user's cookie, as the app sends it. */
	private JSONObject api(String auth, String path, String... kv) throws Exception {
		// Pairs alternate key and value, and only values are URL-encoded:
		// ("id","5","pay_type","1") gives "id=5&pay_type=1"; an odd count throws on the missing
		// value.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return new JSONObject(CookJobsTest.call("POST", path, b.toString(), auth));
	}

	/**
	 * Today plus k days in yyyy-MM-dd; Calendar.add rolls over month and year ends.
	 */
	private static String day(int k) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, k);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** Books a free hour: a cook's package, a party item (package_type 3) or a package without a cook. */
	private String book(String... extra) throws Exception {
		// Tries six days from tomorrow at five hours each, 30 slots in all, and returns the id of
		// the first the server accepts with code 10000; a refused slot moves on to the next.
		for (int k = 1; k < 7; k++) {
			for (String h : new String[] { "11", "12", "17", "18", "19" }) {
				List<String> kv = new ArrayList<String>();
				String[] base = { "name", "李先生", "phone", phone, "area", "朝阳区", "community", "望京SOHO", "door_number",
						"T1-1201", "date", day(k) + " " + h + ":00" };
				for (String s : base) {
					kv.add(s);
				}
				// The extra pairs follow the base ones, adding fields such as package or
				// package_type.
				for (String s : extra) {
					kv.add(s);
				}
				JSONObject r = api(auth, "bespeak/save", kv.toArray(new String[0]));
				if (r.getInt("code") == 10000) {
					return r.getJSONObject("data").getString("id");
				}
			}
		}
		// Reached only when all 30 slots were refused.
		throw new AssertionError("no free hour");
	}

	private String bookCook(String cook) throws Exception {
		return book("package", "1", "kitchener_id", cook);
	}

	/** A cook's order paid offline (status 1, booked). */
	private String booked(String cook) throws Exception {
		String id = bookCook(cook);
		// pay_type 1 records offline payment; the code check makes a refused call fail here
		// instead of in a later assertion.
		assertEquals(10000, api(auth, "bespeak/pay/set_type", "id", id, "pay_type", "1").getInt("code"));
		return id;
	}

	/** A cook's order whose service is done (status 3, not commented). */
	private String finished(String cook) throws Exception {
		String id = booked(cook);
		// The order is put in service (status 6) before the finish call, as a served order would
		// be.
		Harness.server().setOrderStatus(id, 6, "厨师已上门，正在为您服务");
		assertEquals(10000, api(auth, "bespeak/finish", "id", id).getInt("code"));
		return id;
	}

	/** What the payment gateway would record for an order paid online. */
	private void paidOnline(String id, String method) {
		// Fields the app reads to tell an online payment; status 1 with its text is the booked
		// state.
		Map<String, Object> o = Harness.server().order(id);
		o.put("pay_type", "2");
		o.put("pay_method", method);
		o.put("pay_status", "2");
		Harness.server().setOrderStatus(id, 1, "支付成功，预约完成");
	}

	private Map<String, Object> order(String id) {
		return Harness.server().order(id);
	}

	// ------------------------------------------------------------------ the app side

	private static Intent next(Activity a) {
		// The next Intent this activity started, or null when it started none.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String cls(Intent i) {
		// cls(null) gives null, so comparing it with an expected class name fails cleanly when
		// nothing was started.
		return i == null ? null : i.getComponent().getClassName();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(View v) {
		// A hidden view fails here, since performClick would still run the listener of a GONE
		// button.
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		Harness.settle();
	}

	private static void answer(int which) {
		// The latest alert dialog; which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		d.getButton(which).performClick();
		Harness.settle();
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	private static int vis(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/** The order tab as MainTWo shows it. */
	private OrderFragTwo orderTab(ActivityController<MainTWo> c) {
		// setup and settle load the home tab first; the order radio button then switches to the
		// fragment tagged "order", whose three lists load during the second settle.
		c.setup();
		Harness.settle();
		c.get().findViewById(R.id.rbtn_order).performClick();
		Harness.settle();
		OrderFragTwo tab = (OrderFragTwo) c.get().getSupportFragmentManager().findFragmentByTag("order");
		assertNotNull(tab);
		return tab;
	}

	private static ListView list(FragOrderAll f) {
		return (ListView) f.getView().findViewById(R.id.lv_order_list_all);
	}

	/** The row of an order in a list, bound by the list's adapter. */
	private static View row(FragOrderAll f, String id) {
		// Searches the adapter by order id and binds a new row for it (null convertView); its
		// buttons run the adapter's listeners though the row is not on screen. Null when the id is
		// not listed.
		ListView lv = list(f);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Order) lv.getAdapter().getItem(i)).getId().equals(id)) {
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		return null;
	}

	private static int count(FragOrderAll f) {
		return list(f).getAdapter().getCount();
	}

	private ActivityController<MyOrderDetailTwoActivity> detail(String id, boolean isPrivate) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailTwoActivity.class);
		i.putExtra("id", id);
		// true selects the party-order layout, as privateOrderLayoutAndTimeline checks.
		i.putExtra("isPrivate", isPrivate);
		ActivityController<MyOrderDetailTwoActivity> c = Robolectric.buildActivity(MyOrderDetailTwoActivity.class, i)
				.setup();
		Harness.settle();
		return c;
	}

	private ActivityController<SubmitCommentActivity> commentScreen(String id) throws Exception {
		// Fetches the order from the server and passes its cook as cookResult with the id, the
		// same extras the order list sends, as orderTabListsCountsRowButtonsAndRefresh checks.
		Order o = new Order().parseJson(api(auth, "bespeak/view/" + id).getJSONObject("data"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubmitCommentActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("cookResult", o.getKitchener());
		b.putString("id", id);
		i.putExtras(b);
		ActivityController<SubmitCommentActivity> c = Robolectric.buildActivity(SubmitCommentActivity.class, i).setup();
		Harness.settle();
		return c;
	}

	/** Puts n JPEG photos in the device's "Camera" album. */
	private List<String> photos(int n) throws Exception {
		// A new folder per call, so files of an earlier call in the same test are not overwritten.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM" + System.nanoTime());
		dir.mkdirs();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Widths 40, 41, 42 and on, so every file differs.
			Bitmap b = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(20 * i, 120, 200));
			File f = new File(dir, "IMG_" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// All rows share bucket id 1, "Camera", so the picker shows them as one album in
			// creation order.
			Media.rows.add(new String[] { f.getAbsolutePath(), "1", "Camera" });
			paths.add(f.getAbsolutePath());
		}
		// Registers Media under MediaStore's authority, so queries of the media store reach the
		// rows above.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		return paths;
	}

	/** Picks photos (by index in the album) through the picker the add cell opens. */
	private void pick(ActivityController<SubmitCommentActivity> c, int... which) {
		choose(c, which);
		Harness.settle();
	}

	/** The same, but their upload is still running when it returns. */
	private void choose(ActivityController<SubmitCommentActivity> c, int... which) {
		GridView grid = (GridView) c.get().findViewById(R.id.gridView1);
		// The last grid cell is the add cell, whose item is null.
		int add = grid.getAdapter().getCount() - 1;
		assertNull(grid.getAdapter().getItem(add));
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		Intent toGrid = next(c.get());
		assertEquals(ImageGridActivity.class.getName(), cls(toGrid));
		ActivityController<ImageGridActivity> g = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup();
		GridView photos = (GridView) g.get().findViewById(R.id.gridview);
		for (int w : which) {
			// Photos are clicked in the given order, the order they later have in Bimp.drr.
			photos.performItemClick(photos.getAdapter().getView(w, null, photos), w, w);
		}
		g.get().findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(g.get()).getResultCode());
		// The result carries no data; the picks reach the comment screen through shared state such
		// as Bimp.drr.
		shadowOf(c.get()).receiveResult(toGrid, Activity.RESULT_OK, null);
	}

	// ------------------------------------------------------------------ the order tab

	@Test
	public void orderTabListsCountsRowButtonsAndRefresh() throws Exception {
		// Five orders in the states the tab sorts: one to pay, one booked, one finished, one in
		// service and one paid online then cancelled.
		String toPay = bookCook("1");
		String booked = booked("2");
		String done = finished("3");
		String serving = booked("6");
		Harness.server().setOrderStatus(serving, 6, "厨师已上门，正在为您服务");
		String refunded = booked("1");
		paidOnline(refunded, "weixin_pay");
		api(auth, "bespeak/cancel", "id", refunded);
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class);
		OrderFragTwo tab = orderTab(c);
		MainTWo a = c.get();
		// All five in the first list, only the unpaid one in the pay list, only the finished one
		// in the comment list; the buttons show those counts in parentheses.
		assertEquals(5, count(tab.fragOrderAll));
		assertEquals(1, count(tab.fragOrderPay));
		assertEquals(1, count(tab.fragOrderComment));
		assertEquals("待支付(1)", tab.btn_pay.getText().toString());
		assertEquals("待评价(1)", tab.btn_comment.getText().toString());

		View pay = row(tab.fragOrderAll, toPay);
		assertEquals("待支付", text(pay, R.id.tv_state).getText().toString());
		assertEquals(View.VISIBLE, vis(pay, R.id.ll_pay));
		assertEquals(View.GONE, vis(pay, R.id.btn_comment));
		// Paying from a row opens the pay screen with isorder true.
		click(pay.findViewById(R.id.btn_pay_ok));
		Intent i = next(a);
		assertEquals(PayPromptlyActivity.class.getName(), cls(i));
		assertEquals(toPay, i.getStringExtra("orderid"));
		assertTrue(i.getBooleanExtra("isorder", false));

		View comment = row(tab.fragOrderComment, done);
		assertEquals("已完成", text(comment, R.id.tv_state).getText().toString());
		click(comment.findViewById(R.id.btn_comment));
		i = next(a);
		assertEquals(SubmitCommentActivity.class.getName(), cls(i));
		assertEquals(done, i.getExtras().getString("id"));
		// The comment screen gets the cook of the finished order, cook 3.
		assertEquals("3", ((com.example.idachuappone.cook.entity.CookResult) i.getExtras().getSerializable("cookResult")).getId());

		View cook = row(tab.fragOrderAll, done);
		click(cook.findViewById(R.id.tv_name));
		i = next(a);
		assertEquals(CookDetailActivity.class.getName(), cls(i));
		assertEquals("3", i.getStringExtra("id"));

		View back = row(tab.fragOrderAll, refunded);
		assertEquals("已取消", text(back, R.id.tv_state).getText().toString());
		// The refund button of a cancelled online-paid order opens the refund progress with the
		// whole Order.
		click(back.findViewById(R.id.btn_order_back_money));
		i = next(a);
		assertEquals(OrderClearTimeActivity.class.getName(), cls(i));
		assertEquals(refunded, ((Order) i.getSerializableExtra("order")).getId());

		// finishing the service from its row moves the order to the list to comment
		click(row(tab.fragOrderAll, serving).findViewById(R.id.btn_fuwuzhong_ok));
		assertEquals("欢迎下次使用", toast());
		// The finished order now counts in the comment list and on its button.
		assertEquals(2, count(tab.fragOrderComment));
		assertEquals("待评价(2)", tab.btn_comment.getText().toString());

		click(tab.btn_comment);
		ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.vp_order);
		// Page 2 is the comment list, and the chosen button's text turns white.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(a.getResources().getColor(R.color.white), tab.btn_comment.getCurrentTextColor());
		click(tab.getView().findViewById(R.id.btn_all));
		assertEquals(0, pager.getCurrentItem());

		ListView all = list(tab.fragOrderAll);
		// A list item opens the detail of that order, not as a private order.
		all.performItemClick(null, 0, 0);
		i = next(a);
		assertEquals(MyOrderDetailTwoActivity.class.getName(), cls(i));
		assertEquals(((Order) all.getAdapter().getItem(0)).getId(), i.getStringExtra("id"));
		assertFalse(i.getBooleanExtra("isPrivate", true));

		// cancelling a booked order from its row: asked first, then all three lists reload
		View b = row(tab.fragOrderAll, booked);
		click(b.findViewById(R.id.btn_daichuli_clear));
		// Declining keeps the order booked (status 1); confirming cancels it (status 4), toasts,
		// opens the cancelled screen and rebinds the row.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, ((Number) order(booked).get("status")).intValue());
		click(b.findViewById(R.id.btn_daichuli_clear));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, ((Number) order(booked).get("status")).intValue());
		assertEquals("订单已取消", toast());
		assertEquals(OrderClearOkActivity.class.getName(), cls(next(a)));
		// The row is bound again because the list reloaded after the cancel.
		assertEquals("已取消", text(row(tab.fragOrderAll, booked), R.id.tv_state).getText().toString());

		// a change elsewhere reaches the lists through the refresh flags when the tab comes back;
		// Alipay only chosen, never paid: no refund to follow
		api(auth, "bespeak/pay/set_type", "id", toPay, "pay_type", "2", "pay_method", "2");
		api(auth, "bespeak/cancel", "id", toPay);
		// Set by hand, as another screen would; resuming reloads each flagged list and clears the
		// flags.
		AppShareData.isRefreshOrderAll = AppShareData.isRefreshOrderPay = AppShareData.isRefreshOrderComment = true;
		c.pause().resume();
		Harness.settle();
		assertEquals(0, count(tab.fragOrderPay));
		assertEquals("待支付", tab.btn_pay.getText().toString());
		assertEquals("已取消", text(row(tab.fragOrderAll, toPay), R.id.tv_state).getText().toString());
		// Never paid, so no refund button.
		assertEquals(View.GONE, vis(row(tab.fragOrderAll, toPay), R.id.btn_order_back_money));
		assertFalse(AppShareData.isRefreshOrderAll);
	}

	@Test
	public void recycledRowsShowTheirOwnButtonsAndCook() throws Exception {
		// With ingredient_status 1 on the server's order, the booked order's cancel button is
		// hidden below.
		String shopped = booked("1");
		order(shopped).put("ingredient_status", "1");
		// package 6 without kitchener_id: an order with no cook.
		String noCook = book("package", "6");
		String toPay = bookCook("2");
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class);
		OrderFragTwo tab = orderTab(c);
		ListView lv = list(tab.fragOrderAll);
		// Positions are looked up, since the test does not fix the list's order.
		int pShopped = -1, pNoCook = -1, pPay = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String id = ((Order) lv.getAdapter().getItem(i)).getId();
			pShopped = id.equals(shopped) ? i : pShopped;
			pNoCook = id.equals(noCook) ? i : pNoCook;
			pPay = id.equals(toPay) ? i : pPay;
		}
		View v = lv.getAdapter().getView(pShopped, null, lv);
		// INVISIBLE, not GONE, for this order.
		assertEquals(View.INVISIBLE, vis(v, R.id.btn_daichuli_clear));
		// Lets what the binding started finish before the view is bound again.
		Harness.settle();
		// the same row view now shows an order to pay: its cancel button is there
		v = lv.getAdapter().getView(pPay, v, lv);
		assertEquals(View.VISIBLE, vis(v, R.id.ll_pay));
		assertEquals(View.VISIBLE, vis(v, R.id.btn_pay_clear));
		Harness.settle();
		// and then an order without a cook: no cook page behind its name and head
		v = lv.getAdapter().getView(pNoCook, v, lv);
		assertEquals("客服联系并推荐厨师", text(v, R.id.tv_name).getText().toString());
		v.findViewById(R.id.tv_name).performClick();
		v.findViewById(R.id.img_head).performClick();
		// Neither click starts an activity.
		assertNull(next(c.get()));
		// The head shows the default cook drawable.
		assertEquals(R.drawable.order_two_chief,
				shadowOf(((ImageView) v.findViewById(R.id.img_head)).getDrawable()).getCreatedFromResId());
	}

	// ------------------------------------------------------------------ the order detail

	@Test
	public void detailTimelineAndPay() throws Exception {
		Harness.httpsOnly(true); // the requests go over https only
		String id = bookCook("1");
		ActivityController<MyOrderDetailTwoActivity> c = detail(id, false);
		MyOrderDetailTwoActivity a = c.get();
		assertEquals("待支付", text(a.getWindow().getDecorView(), R.id.tv_order_state).getText().toString());
		assertEquals("订单已提交，请尽快完成支付", ((TextView) a.findViewById(R.id.tv_order_state_detail)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_pay).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cook_infor).getVisibility());
		assertEquals("王建国", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());

		click(a.findViewById(R.id.btn_all_time));
		Intent i = next(a);
		assertEquals(MyOrderDetailTimeTwoActivity.class.getName(), cls(i));
		MyOrderDetailTimeTwoActivity t = Robolectric.buildActivity(MyOrderDetailTimeTwoActivity.class, i).setup().get();
		ListView steps = (ListView) t.findViewById(R.id.listView1);
		// A freshly booked order has one timeline step, marked as the current one.
		assertEquals(1, steps.getAdapter().getCount());
		View step = steps.getAdapter().getView(0, null, steps);
		assertEquals("订单已提交，请尽快完成支付", text(step, R.id.tv_detail_name).getText().toString());
		assertEquals(View.VISIBLE, vis(step, R.id.ll_state_now));

		click(a.findViewById(R.id.btn_pay_ok));
		i = next(a);
		assertEquals(PayPromptlyActivity.class.getName(), cls(i));
		assertEquals(id, i.getStringExtra("orderid"));

		// the cook's page in the user's city; a cook of another city is refused with a message
		click(a.findViewById(R.id.ll_cook_yes));
		i = next(a);
		assertEquals(CookDetailActivity.class.getName(), cls(i));
		assertEquals("1", i.getStringExtra("id"));
		// Cook 7 belongs to a city other than the user's, city 1 from setUp.
		String far = bookCook("7");
		a = detail(far, false).get();
		click(a.findViewById(R.id.img_head1));
		assertNull(next(a));
		assertEquals("本厨师与您不在同一个城市，请您预约其他厨师吧！", toast());
		// Plain http reaches the server again for later tests.
		Harness.httpsOnly(false);
	}

	@Test
	public void detailCancelShowsCancelledScreenAndRefundProgress() throws Exception {
		// Paid online with alipay_pay, shown as the Alipay method; cancelling it starts a refund.
		String id = booked("1");
		paidOnline(id, "alipay_pay");
		ActivityController<MyOrderDetailTwoActivity> c = detail(id, false);
		MyOrderDetailTwoActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_daichuli_clear).getVisibility());
		assertEquals("线上支付(支付宝)", ((TextView) a.findViewById(R.id.tv_pay_method)).getText().toString());
		click(a.findViewById(R.id.btn_daichuli_clear));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, ((Number) order(id).get("status")).intValue());
		assertEquals("订单已取消", toast());
		// Both flags are set, so the order lists and the person tab reload.
		assertTrue(AppShareData.isRefreshOrderAll && AppShareData.isPersonFrag);
		assertEquals("已取消", ((TextView) a.findViewById(R.id.tv_order_state)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btn_daichuli_clear).getVisibility());
		// The detail updates in place: the cancel button goes and the refund button shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_order_back_money).getVisibility());

		Intent i = next(a);
		assertEquals(OrderClearOkActivity.class.getName(), cls(i));
		OrderClearOkActivity ok = Robolectric.buildActivity(OrderClearOkActivity.class, i).setup().get();
		assertTrue(((TextView) ok.findViewById(R.id.tv_back_money)).getText().toString().contains("原路退回"));
		click(ok.findViewById(R.id.btn_see_order));
		i = next(ok);
		assertEquals(OrderClearTimeActivity.class.getName(), cls(i));
		OrderClearTimeActivity progress = Robolectric.buildActivity(OrderClearTimeActivity.class, i).setup().get();
		Harness.settle();
		ListView logs = (ListView) progress.findViewById(R.id.listView1);
		// Two refund log entries, the first carrying the refund note.
		assertEquals(2, logs.getAdapter().getCount());
		assertEquals("退款将在3-5个工作日内原路退回",
				text(logs.getAdapter().getView(0, null, logs), R.id.tv_content).getText().toString());
		assertEquals("退款中", ((TextView) progress.findViewById(R.id.tv_state)).getText().toString());

		click(a.findViewById(R.id.btn_order_back_money));
		assertEquals(OrderClearTimeActivity.class.getName(), cls(next(a)));
	}

	@Test
	public void detailFinishThenComment() throws Exception {
		// In service the comment button is hidden; finishing sets status 3, hides the in-service
		// block and shows the comment button.
		String id = booked("1");
		Harness.server().setOrderStatus(id, 6, "厨师已上门，正在为您服务");
		ActivityController<MyOrderDetailTwoActivity> c = detail(id, false);
		MyOrderDetailTwoActivity a = c.get();
		assertEquals("服务中", ((TextView) a.findViewById(R.id.tv_order_state)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btn_comment).getVisibility());
		click(a.findViewById(R.id.btn_fuwuzhong_ok));
		assertEquals("欢迎下次使用", toast());
		assertEquals(3, ((Number) order(id).get("status")).intValue());
		assertEquals(View.GONE, a.findViewById(R.id.ll_fuwuzhong).getVisibility());
		click(a.findViewById(R.id.btn_comment));
		Intent i = next(a);
		assertEquals(SubmitCommentActivity.class.getName(), cls(i));
		assertEquals(id, i.getExtras().getString("id"));
		// The back button finishes the detail.
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void privateOrderLayoutAndTimeline() throws Exception {
		// A party order: package_type 3 with item 11, shown with the private layout, its price row
		// and the private pay and timeline screens.
		String id = book("package_type", "3", "package", "11");
		MyOrderDetailTwoActivity a = detail(id, true).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.private_infor).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.all_infor).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cook_infor).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_deal_price).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.tv_package1)).getText().toString().startsWith("生日宴/1999"));
		click(a.findViewById(R.id.btn_pay_ok));
		assertEquals(PayPromptlyPrivateActivity.class.getName(), cls(next(a)));
		click(a.findViewById(R.id.btn_all_time));
		Intent i = next(a);
		assertEquals(MyOrderDetailTimeTwoPrivateActivity.class.getName(), cls(i));
		Activity t = Robolectric.buildActivity(MyOrderDetailTimeTwoPrivateActivity.class, i).setup().get();
		// The private timeline has no cook name.
		assertEquals(View.GONE, t.findViewById(R.id.tv_name).getVisibility());
		assertEquals(1, ((ListView) t.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void detailRefusedClosesTheLoadingDialog() throws Exception {
		// the timeline refused
		detail("999999", false);
		// The timeline request for an unknown id is refused: the error is toasted and the loading
		// dialog closed.
		assertEquals("订单不存在", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the timeline came, then the order was gone when its detail was asked
		String id = bookCook("1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailTwoActivity.class);
		i.putExtra("id", id);
		// Only created, so its requests start but their answers wait on the main looper.
		Robolectric.buildActivity(MyOrderDetailTwoActivity.class, i).create();
		// Waits up to about 15 s for the running requests to end without idling the looper; the
		// order is then taken from this user, so the detail asked after the timeline is refused.
		for (int k = 0; k < 1500 && HttpUtils.running() > 0; k++) {
			Thread.sleep(10);
		}
		order(id).put("user", "");
		Harness.settle();
		// One toast from each half of the test.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("订单不存在", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ the comment

	@Test
	public void commentWithStarsTextAnonymousAndPhotos() throws Exception {
		// Stars are checked first, then the text; three photos go in, one is dropped, and the
		// comment is posted anonymously with four stars and two image URLs.
		String id = finished("1");
		List<String> paths = photos(3);
		ActivityController<SubmitCommentActivity> c = commentScreen(id);
		SubmitCommentActivity a = c.get();
		assertEquals("评价有礼", ((TextView) a.findViewById(R.id.tv_comment_title)).getText().toString());
		Button submit = (Button) a.findViewById(R.id.btn_submit);
		click(submit);
		assertEquals("请您给大厨评下星级吧", toast());
		((RatingBar) a.findViewById(R.id.rbar_comment_star)).setRating(3.4f);
		// A rating set to 3.4 reads back as 4, and 4.0 is what the server stores.
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.rbar_comment_star)).getRating(), 0);
		click(submit);
		assertEquals("请您填写建议", toast());

		pick(c, 0, 1, 2);
		assertEquals(paths, Bimp.drr);
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// Three photos plus the add cell.
		assertEquals(4, grid.getAdapter().getCount());
		// dropping the second photo
		grid.performItemClick(null, 1, 1);
		Intent i = next(a);
		assertEquals(MyOrderImageDeleteActivity.class.getName(), cls(i));
		MyOrderImageDeleteActivity del = Robolectric.buildActivity(MyOrderImageDeleteActivity.class, i).setup().get();
		// The delete screen counts from 1: the second of three.
		assertEquals("2/3", ((TextView) del.findViewById(R.id.tv_title)).getText().toString());
		del.findViewById(R.id.btn_ok).performClick();
		assertTrue(del.isFinishing());
		c.pause().resume();
		Harness.settle();
		// After resume the grid holds two photos and the add cell; cell 1 now shows the third
		// photo.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(paths.get(2), grid.getAdapter().getItem(1));

		((EditText) a.findViewById(R.id.et_content)).setText("菜做得很好吃");
		// Turns on anonymous posting, so the stored name is empty.
		click(a.findViewById(R.id.img_isName));
		click(submit);
		assertEquals("1", order(id).get("is_commented"));
		Map<String, Object> cmt = commentOf(id);
		assertEquals("", cmt.get("name"));
		assertEquals(4.0, ((Number) cmt.get("star")).doubleValue(), 0);
		assertEquals("菜做得很好吃", cmt.get("content"));
		List<Object> imgs = (List<Object>) cmt.get("imgs");
		assertEquals(2, imgs.size());
		for (Object u : imgs) {
			// Each image URL in the comment names an upload the server holds.
			assertNotNull(Harness.server().upload((String) u));
		}
		assertEquals(MainTWo.class.getName(), cls(next(a)));
		// After posting, MainTWo is started with the flags set for the rate dialog and the comment
		// list reload.
		assertTrue(AppShareData.ISSHOWDIALOGORDERCOMMENT && AppShareData.isRefreshOrderComment);
	}

	/**
	 * Scans every cook's comments in the server's seed data for the one on this order; null when
	 * there is none.
	 */
	private Map<String, Object> commentOf(String orderId) {
		for (Map<String, Object> cook : (List<Map<String, Object>>) Harness.server().seed().get("cooks")) {
			for (Map<String, Object> cm : (List<Map<String, Object>>) cook.get("comments")) {
				if (orderId.equals(cm.get("order"))) {
					return cm;
				}
			}
		}
		return null;
	}

	@Test
	public void submitWhileAPhotoUploadsPostsOnce() throws Exception {
		String id = finished("1");
		photos(1);
		ActivityController<SubmitCommentActivity> c = commentScreen(id);
		SubmitCommentActivity a = c.get();
		((RatingBar) a.findViewById(R.id.rbar_comment_star)).setRating(5);
		((EditText) a.findViewById(R.id.et_content)).setText("很好");
		// choose() returns with the upload running; the submit waits for it and posts once, with
		// one image and no toast.
		choose(c, 0);
		click(a.findViewById(R.id.btn_submit));
		assertEquals(1, ((List<Object>) commentOf(id).get("imgs")).size());
		assertEquals(MainTWo.class.getName(), cls(next(a)));
		assertNull(toast());
	}

	@Test
	public void pickerTakesAtMostTenPhotos() throws Exception {
		// Picking 11 photos stops at 10 with a toast; with 10 photos the grid has no add cell, so
		// cell 9 holds a photo.
		String id = finished("2");
		photos(11);
		ActivityController<SubmitCommentActivity> c = commentScreen(id);
		pick(c, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		assertEquals("最多只能选择10张图片", toast());
		assertEquals(10, Bimp.drr.size());
		GridView grid = (GridView) c.get().findViewById(R.id.gridView1);
		assertEquals(10, grid.getAdapter().getCount());
		assertNotNull(grid.getAdapter().getItem(9));
	}

	@Test
	public void momentsShareFailsWithoutClientAndIsReportedWhenDone() throws Exception {
		// With the share flag off, the share after the comment fails: a toast and no "shared" on
		// the order. With it on, the order is marked shared and success is toasted.
		String first = finished("1");
		SubmitCommentActivity a = commentScreen(first).get();
		((RatingBar) a.findViewById(R.id.rbar_comment_star)).setRating(5);
		((EditText) a.findViewById(R.id.et_content)).setText("很好");
		// Turns on the share that follows the comment.
		click(a.findViewById(R.id.img_isfriend));
		click(a.findViewById(R.id.btn_submit));
		assertEquals("分享失败", toast());
		assertNull(order(first).get("shared"));

		String second = finished("2");
		Platform.setTestComplete(true);
		a = commentScreen(second).get();
		((RatingBar) a.findViewById(R.id.rbar_comment_star)).setRating(5);
		((EditText) a.findViewById(R.id.et_content)).setText("很好");
		click(a.findViewById(R.id.img_isfriend));
		click(a.findViewById(R.id.btn_submit));
		assertEquals("1", order(second).get("shared"));
		assertEquals("分享成功", toast());
	}

	@Test
	public void rateTheAppPromptShowsOnceAfterAComment() throws Exception {
		// Makes the order tab show the rate dialog, read from its private field.
		AppShareData.ISSHOWDIALOGORDERCOMMENT = true;
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class);
		OrderFragTwo tab = orderTab(c);
		Field f = OrderFragTwo.class.getDeclaredField("dialogComment");
		f.setAccessible(true);
		Dialog d = (Dialog) f.get(tab);
		assertNotNull(d);
		assertTrue(d.isShowing());
		// Declining closes it and opens IdeaActivity; after resume the same dialog stays closed.
		d.findViewById(R.id.tv_no).performClick();
		assertFalse(d.isShowing());
		assertEquals(IdeaActivity.class.getName(), cls(next(c.get())));
		c.pause().resume();
		Harness.settle();
		assertTrue(f.get(tab) == d);
		assertFalse(d.isShowing());
	}

	@Test
	public void leavingWithUnsavedInputAsksFirst() throws Exception {
		// With nothing typed, back finishes at once; with text, the back key and the back button
		// both ask first, and only the positive button leaves.
		String id = finished("1");
		SubmitCommentActivity a = commentScreen(id).get();
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());

		a = commentScreen(id).get();
		((EditText) a.findViewById(R.id.et_content)).setText("还没写完");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_back).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void photoChangeAfterAFailedSubmitDoesNotPostTheComment() throws Exception {
		// A booked, unfinished order, so the server refuses the comment; after the order is
		// finished on the server, picking photos posts nothing and only submit does.
		String id = booked("1");
		photos(2);
		ActivityController<SubmitCommentActivity> c = commentScreen(id);
		SubmitCommentActivity a = c.get();
		pick(c, 0);
		((RatingBar) a.findViewById(R.id.rbar_comment_star)).setRating(5);
		((EditText) a.findViewById(R.id.et_content)).setText("很好");
		click(a.findViewById(R.id.btn_submit));
		assertEquals("该订单不能评价", toast());
		Harness.server().setOrderStatus(id, 6, "厨师已上门，正在为您服务");
		assertEquals(10000, api(auth, "bespeak/finish", "id", id).getInt("code"));
		pick(c, 0, 1);
		// Still "0": the photo change alone posted nothing.
		assertEquals("0", order(id).get("is_commented"));
		click(a.findViewById(R.id.btn_submit));
		assertEquals("1", order(id).get("is_commented"));
	}
}
