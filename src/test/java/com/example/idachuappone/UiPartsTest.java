package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.adapter.AdapterCookXuanGreed;
import com.example.idachuappone.cook.adapter.CookTwoAdapter;
import com.example.idachuappone.cook.entity.CookGreedItem;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.dialog.DialogDateHours;
import com.example.idachuappone.dialog.DialogPackage;
import com.example.idachuappone.dialog.DialogServiceDateHours;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.index.adapter.AdapterYouHui;
import com.example.idachuappone.index.adapter.CommentAdapter;
import com.example.idachuappone.index.entity.Comment;
import com.example.idachuappone.index.entity.DateTime;
import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.person.entity.QuanResults;
import com.example.idachuappone.ui.MyGridView;
import com.example.idachuappone.ui.MyListView;
import com.example.idachuappone.ui.OnRefreshListener;
import com.example.idachuappone.ui.ProgressWebView;
import com.example.idachuappone.ui.RefreshListView;
import com.example.idachuappone.utils.AppShareData;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import antistatic.spinnerwheel.WheelView;

/** The shared UI parts: base activity, pickers, phone dialog, adapters and the load-more list. */
@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {
	private BaseActivity activity;
	private Object[] picked;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	// ---- base activity ----

	@Test
	public void baseActivityShowsLoadingAndExitFinishesEveryScreen() {
		BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.showDialogLoading();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		activity.dismissDialogLoading();
		assertFalse(loading.isShowing());
		activity.dismissDialogLoading();
		assertNotNull(activity.fm);

		other.exitApp(other);
		assertTrue(activity.isFinishing());
		assertTrue(other.isFinishing());
	}

	// ---- pickers ----

	@Test
	public void serviceDatePickerListsWorkDaysAndHandsBackChoice() {
		List<WorkDay> days = new ArrayList<WorkDay>();
		days.add(workDay("2030-01-02", "\"11\",\"12\""));
		days.add(workDay("2030-01-03", "\"17\",\"18\",\"19\""));
		Dialog dialog = new DialogServiceDateHours(activity).showDateHours(activity,
				new DialogServiceDateHours.CallBack() {
					public void btnOk(WorkDay workDay, int hourIndex, String minute) {
						picked = new Object[] { workDay, hourIndex, minute };
					}
				}, days);
		assertFalse(dialog.isShowing());
		dialog.show();
		WheelView date = (WheelView) dialog.findViewById(R.id.wheelView1);
		WheelView hour = (WheelView) dialog.findViewById(R.id.wheelView2);
		WheelView minute = (WheelView) dialog.findViewById(R.id.wheelView3);
		assertEquals(Arrays.asList("2030-01-02", "2030-01-03"), texts(date));
		assertEquals(Arrays.asList("11", "12"), texts(hour));
		assertEquals(Arrays.asList("00", "30"), texts(minute));

		hour.setCurrentItem(1);
		date.setCurrentItem(1);
		assertEquals(Arrays.asList("17", "18", "19"), texts(hour));
		assertEquals(0, hour.getCurrentItem());
		hour.setCurrentItem(2);
		minute.setCurrentItem(1);
		dialog.findViewById(R.id.btn_date_hour_ok).performClick();
		assertEquals(days.get(1), picked[0]);
		assertEquals(2, picked[1]);
		assertEquals("30", picked[2]);
		assertEquals("19", days.get(1).getHh()[(Integer) picked[1]]);
	}

	@Test
	public void datePickerOffersTheComingWeekFromServiceHours() {
		Calendar now = Calendar.getInstance();
		Dialog dialog = new DialogDateHours(activity).showDateHours(activity, new DialogDateHours.CallBack() {
			public void btnOk(DateTime dateTime, int hourIndex, String minute) {
				picked = new Object[] { dateTime, hourIndex, minute };
			}
		});
		dialog.show();
		WheelView date = (WheelView) dialog.findViewById(R.id.wheelView1);
		boolean todayOpen = now.get(Calendar.HOUR_OF_DAY) + 3 <= 20;
		assertEquals(todayOpen ? 7 : 6, date.getViewAdapter().getItemsCount());

		dialog.findViewById(R.id.btn_date_hour_ok).performClick();
		DateTime first = (DateTime) picked[0];
		if (todayOpen) {
			assertEquals("今天", first.getDay());
			assertEquals(Math.max(10, now.get(Calendar.HOUR_OF_DAY) + 3), Integer.parseInt(first.getList().get(0)));
		}

		date.setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.wheelView2)).setCurrentItem(3);
		dialog.findViewById(R.id.btn_date_hour_ok).performClick();
		DateTime second = (DateTime) picked[0];
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DAY_OF_MONTH, todayOpen ? 1 : 2);
		assertEquals(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(day.getTime()), second.getYear());
		assertEquals(day.get(Calendar.YEAR) + "", second.getYearnum());
		assertEquals(new CookAction().getTimeDay(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime())),
				second.getDay());
		assertEquals(11, second.getList().size());
		assertEquals("13", second.getList().get((Integer) picked[1]));
		assertEquals("00", picked[2]);
	}

	@Test
	public void packageDialogHandsBackTheChosenPackage() throws Exception {
		final List<Packages> packages = new ArrayList<Packages>();
		packages.add(new Packages().parseJson(new JSONObject("{id:'1',name:'四菜',price:'0',description:'厨师推荐',recipe_num:'4'}")));
		packages.add(new Packages().parseJson(new JSONObject("{id:'2',name:'六菜',price:'120',description:'两荤',recipe_num:'6'}")));
		packages.add(new Packages().parseJson(new JSONObject("{id:'3',name:'八菜',price:'160',description:'',recipe_num:'8'}")));
		Dialog dialog = new DialogPackage(packages, activity).showPackageDialog(activity, "(加菜一道20元)",
				new DialogPackage.CallBack() {
					public void btnOk(Packages p) {
						picked = new Object[] { p };
					}
				});
		dialog.show();
		assertEquals("(加菜一道20元)", ((TextView) dialog.findViewById(R.id.tv_add_price)).getText().toString());
		ListView picker = (ListView) dialog.findViewById(R.id.picker_packages);
		View row0 = picker.getAdapter().getView(0, null, picker);
		assertEquals("四菜(厨师推荐)", ((TextView) row0.findViewById(R.id.name)).getText().toString());
		assertEquals("", ((TextView) row0.findViewById(R.id.price)).getText().toString());
		assertEquals(View.VISIBLE, row0.findViewById(R.id.img_ok).getVisibility());

		dialog.findViewById(R.id.btn_packages_ok).performClick();
		assertEquals(packages.get(0), picked[0]);

		picker.performItemClick(null, 2, 2);
		View row2 = picker.getAdapter().getView(2, null, picker);
		assertEquals("160元", ((TextView) row2.findViewById(R.id.price)).getText().toString());
		assertEquals(View.VISIBLE, row2.findViewById(R.id.img_ok).getVisibility());
		assertEquals(View.INVISIBLE, picker.getAdapter().getView(0, null, picker).findViewById(R.id.img_ok).getVisibility());
		dialog.findViewById(R.id.btn_packages_ok).performClick();
		assertEquals(packages.get(2), picked[0]);
	}

	@Test
	public void phoneDialogDialsTheCityServiceLine() {
		AppShareData.cityPhone = "400-123-4567";
		Dialog dialog = new IDialog().showPhone(activity);
		assertFalse(dialog.isShowing());
		dialog.show();
		assertEquals("400-123-4567", ((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-123-4567", dial.getDataString());

		assertTrue(new IDialog().showPhoneCook(activity, "13800000000").isShowing());
	}

	// ---- adapters ----

	@Test
	public void cookRowShowsDistanceAndSearchedCuisine() throws Exception {
		CookResult cook = new CookResult().parseJson(new JSONObject("{id:'7',name:'王师傅',star:'4.5',bespeak_num:'12',"
				+ "lng:'116.42',lat:'39.90',tags:[{id:'1',name:'川菜'},{id:'2',name:'粤菜'}]}"));
		CookTwoAdapter adapter = new CookTwoAdapter(activity, new BitmapUtils(activity));
		adapter.setBreed("粤菜");
		adapter.setLocation("116.40,39.90");
		adapter.setList(Arrays.asList(cook));
		View row = adapter.getView(0, null, new ListView(activity));
		assertEquals("王师傅", text(row, R.id.tv_name));
		assertEquals("1.71KM", text(row, R.id.tv_distance));
		assertEquals("已预订12次", text(row, R.id.tv_yuding_num));
		CharSequence tags = ((TextView) row.findViewById(R.id.tv_breed)).getText();
		assertEquals("川菜、粤菜", tags.toString());
		ForegroundColorSpan[] spans = ((Spanned) tags).getSpans(0, tags.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, ((Spanned) tags).getSpanStart(spans[0]));

		adapter.setLocation("");
		adapter.setBreed("");
		row = adapter.getView(0, row, null);
		assertEquals("无法获取地址", text(row, R.id.tv_distance));
		assertEquals(0, ((Spanned) ((TextView) row.findViewById(R.id.tv_breed)).getText()).getSpans(0, 5,
				ForegroundColorSpan.class).length);
	}

	@Test
	public void rowsInflateWithRealResources() throws Exception {
		CommentAdapter comments = new CommentAdapter(activity, new BitmapUtils(activity));
		comments.setDataForLoader(Arrays.asList(
				new Comment().parseJson(new JSONObject("{user:{name:'小李',degree:3},star:'4.5',dateline:'2020-05-01 12:00:00',"
						+ "content:'好吃',imgs:[{img:'a',img_small:'b'},{img:'c',img_small:'d'}]}")),
				new Comment().parseJson(new JSONObject("{star:'1',dateline:'2020-05-02 12:00:00',content:'一般'}"))), true);
		View c0 = comments.getView(0, null, null);
		assertEquals(View.VISIBLE, c0.findViewById(R.id.ll_gv_isvis).getVisibility());
		assertEquals(2, ((android.widget.GridView) c0.findViewById(R.id.gv_list)).getAdapter().getCount());
		assertEquals("匿名", text(comments.getView(1, null, null), R.id.tv_name));

		AdapterYouHui coupons = new AdapterYouHui(activity);
		coupons.setList(Arrays.asList(new QuanResults().parseJson(new JSONObject(
				"{id:'1',status:'4',to:'2020-01-01',coupon:{name:'满减券',discount:'120',description:''}}"))));
		View q = coupons.getView(0, null, null);
		assertEquals("120", text(q, R.id.tv_price));
		assertEquals("2020-01-01（已过期）", text(q, R.id.tv_time_to));
		assertEquals(View.GONE, q.findViewById(R.id.tv_quan_desc).getVisibility());

		List<CookGreedItem> dishes = Arrays.asList(new CookGreedItem("1", "", "红烧肉", "95", true));
		View d = new AdapterCookXuanGreed(activity, dishes).getView(0, null, null);
		assertEquals("红烧肉", text(d, R.id.tv_name));
		assertNotNull(((ImageView) d.findViewById(R.id.img_select)).getDrawable());
	}

	@Test
	public void refreshListViewLoadsMoreUntilNoMoreData() {
		final int[] loads = { 0 };
		RefreshListView lv = new RefreshListView(activity, null);
		lv.setAdapter(rows(3));
		lv.setOnRefreshListener(new OnRefreshListener() {
			public void onLoadMoring() {
				loads[0]++;
			}
		});
		View footer = ((HeaderViewListAdapter) lv.getAdapter()).getView(3, null, lv);
		View btnAdd = footer.findViewById(R.id.btn_add);

		lv.onScroll(lv, 0, 4, 4);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.ll_add_data).getVisibility());
		assertEquals(View.GONE, btnAdd.getVisibility());
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		btnAdd.performClick();
		assertEquals(1, loads[0]);

		lv.hideFooterView(true);
		assertEquals(View.VISIBLE, btnAdd.getVisibility());
		btnAdd.performClick();
		btnAdd.performClick();
		assertEquals(2, loads[0]);

		lv.hideFooterView(false);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.img_none_data).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.ll_add_data).getVisibility());
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(2, loads[0]);
	}

	@Test
	public void scrollViewListsShowEveryRowAndWebViewFollowsProgress() {
		MyListView list = new MyListView(activity, null);
		list.setAdapter(rows(10));
		MyGridView grid = new MyGridView(activity, null);
		grid.setNumColumns(2);
		grid.setAdapter(rows(10));
		int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		list.measure(width, free);
		grid.measure(width, free);
		assertEquals(10 * 50, list.getMeasuredHeight() - list.getDividerHeight() * 9);
		assertEquals(5 * 50, grid.getMeasuredHeight());

		ProgressWebView web = new ProgressWebView(activity, null);
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		web.new WebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		web.new WebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	private BaseAdapter rows(final int count) {
		return new BaseAdapter() {
			public int getCount() {
				return count;
			}

			public Object getItem(int i) {
				return i;
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View v, ViewGroup p) {
				TextView row = new TextView(activity);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
				return row;
			}
		};
	}

	private static WorkDay workDay(String date, String hours) {
		WorkDay day = new WorkDay(date);
		day.parseJson(hours);
		return day;
	}

	private static List<String> texts(WheelView wheel) {
		List<String> list = new ArrayList<String>();
		int count = wheel.getViewAdapter().getItemsCount();
		for (int i = 0; i < count; i++) {
			View item = wheel.getViewAdapter().getItem(i, null, wheel);
			list.add(text(item, R.id.date_ymd));
		}
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
