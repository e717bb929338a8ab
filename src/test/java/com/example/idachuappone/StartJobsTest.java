/*
 * Drives the app's launch flow under Robolectric: whether the splash opens the guide pager or the
 * tab host, the welcome payload it fetches and caches, the forced and optional update dialogs, the
 * wipe of an expired session, push payloads and deep links, and the tab host's tab switching and
 * double-Back exit. Each test first resets the preference singleton and the splash's static
 * fields, then starts the splash through launch, which records when its timers began. startedOf
 * drains the application's started-activity queue into a list that outlives each poll, so a test
 * clears that list before asserting that a screen is not opened a second time. tearDown waits out
 * the splash timers so they cannot start screens during the next test.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.index.activity.FamilyFeastDetailActivity;
import com.example.idachuappone.index.dao.impl.WelcomeDaoImpl;
import com.example.idachuappone.index.entity.InitData;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The start jobs: splash, guide, welcome cache, update prompts, session check, push and links, tab host. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private Application app;
	/**
	 * Every intent drained from the shadow queue; getNextStartedActivity removes what it returns,
	 * so keeping them here lets several startedOf calls look for different classes in the same
	 * batch.
	 */
	private final List<Intent> started = new ArrayList<Intent>();
	/**
	 * Wall-clock time in ms when the last splash got past onCreate; it stays 0 when no splash did,
	 * which makes tearDown return at once.
	 */
	private long lastSplash;

	/**
	 * A condition that waitFor polls until it holds or time runs out.
	 */
	interface Cond {
		boolean ok();
	}

	@Before
	public void setUp() throws Exception {
		Harness.start();
		app = RuntimeEnvironment.getApplication();
		// Nulls PrefUtil's static spInstance by reflection, so the next getInstance call does not
		// hand back the instance an earlier test left behind.
		Field f = PrefUtil.class.getDeclaredField("spInstance");
		f.setAccessible(true);
		f.set(null, null);
		// Static fields outlive a test in the same JVM, so the splash's shared payloads and the
		// two AppShareData flags are put back to known values here.
		LoadingActivity.data = null;
		LoadingActivity.welcome = null;
		AppShareData.isRefreshCityIndex = true;
		AppShareData.isRefreshOrderAll = false;
	}

	/** Lets the splash timers of a test run out, so they do not start screens in the next one. */
	@After
	public void tearDown() {
		// Waits until more than 6000 ms have passed since the last splash, giving up after 7000
		// ms.
		waitFor(new Cond() {
			public boolean ok() {
				return System.currentTimeMillis() - lastSplash > 6000;
			}
		}, 7000);
	}

	/**
	 * Idles the main looper before each check so posted work has run, then sleeps 50 ms between
	 * checks. It returns true as soon as the condition holds, false if the sleep is interrupted,
	 * and after the deadline the result of one last check. With ms of 0 the loop never runs, so
	 * callers get a single check that neither waits nor idles.
	 */
	private boolean waitFor(Cond cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.ok()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return cond.ok();
	}

	/**
	 * Returns the first collected intent whose component class is cls, counting intents gathered
	 * by earlier calls unless the list was cleared, or null when none appears within ms. Implicit
	 * intents such as ACTION_VIEW have no component, so they are kept but never matched.
	 */
	private Intent startedOf(final Class<?> cls, long ms) {
		// A one-element array lets the anonymous Cond hand the match back, since a local variable
		// it captures must be final.
		final Intent[] hit = new Intent[1];
		waitFor(new Cond() {
			public boolean ok() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null) {
					started.add(i);
				}
				for (Intent s : started) {
					if (s.getComponent() != null && s.getComponent().getClassName().equals(cls.getName())) {
						hit[0] = s;
						return true;
					}
				}
				return false;
			}
		}, ms);
		return hit[0];
	}

	/** Starts the splash as the system does: a finish() in onCreate skips the rest of the lifecycle. */
	private LoadingActivity launch(Intent intent) {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class, intent).create();
		// Only a splash that did not call finish() in onCreate gets the rest of its lifecycle and
		// a lastSplash time, so tearDown never waits for timers that were never started.
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
			lastSplash = System.currentTimeMillis();
		}
		return c.get();
	}

	/**
	 * The versionCode the package manager reports; the guide receives it as its "version" extra
	 * and stores it once it is done.
	 */
	private int installedCode() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** A returning user of the installed version; the update check already done today unless asked. */
	private PrefUtil returning(boolean checkedToday) throws Exception {
		// Storing the installed code as the known version is what makes the splash skip the guide,
		// as the second launch in the first test shows.
		PrefUtil pref = PrefUtil.getInstance(app);
		pref.setVersion(installedCode());
		// The stored value is a day of the month, so on the 15th this stores 15 and the update
		// check counts as already done today; 0 lets it run.
		pref.setMainVersion(checkedToday ? Calendar.getInstance().get(Calendar.DATE) : 0);
		return pref;
	}

	/**
	 * Depth-first search for the first TextView, buttons included, whose text equals text exactly;
	 * returns null when there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	@Test
	public void firstLaunchShowsGuideThenMainAndSecondLaunchSkipsIt() throws Exception {
		// With no stored version the splash finishes inside onCreate and opens the guide, passing
		// the installed version code.
		LoadingActivity splash = launch(new Intent(app, LoadingActivity.class));
		assertTrue(splash.isFinishing());
		Intent guide = startedOf(FristActivity.class, 1000);
		assertNotNull(guide);
		assertEquals(installedCode(), guide.getIntExtra("version", 0));

		FristActivity frist = Robolectric.buildActivity(FristActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) frist.findViewById(R.id.viewpager);
		// The guide has 4 pages. It jumps to the last one without animation and idles, so that
		// page's views exist before they are searched.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The guide's final button is looked up by its text.
		View go = find(pager, "立即体验");
		assertNotNull(go);
		go.performClick();
		assertNotNull(startedOf(MainTWo.class, 1000));
		assertTrue(frist.isFinishing());
		assertEquals(installedCode(), PrefUtil.getInstance(app).getVersion());

		// Cleared so the MainTWo intent from the guide cannot satisfy the check after the second
		// launch.
		started.clear();
		LoadingActivity again = launch(new Intent(app, LoadingActivity.class));
		// The second launch stays on the splash and opens the tab host within 6000 ms. The guide
		// check with 0 ms is a single look at the intents gathered so far.
		assertFalse(again.isFinishing());
		assertNotNull(startedOf(MainTWo.class, 6000));
		assertNull(startedOf(FristActivity.class, 0));
	}

	@Test
	public void welcomePayloadIsFetchedCachedAndShared() throws Exception {
		returning(true);
		launch(new Intent(app, LoadingActivity.class));
		// Polls until the splash has parsed the welcome payload, packages included, which takes a
		// network round trip.
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return LoadingActivity.welcome != null && LoadingActivity.welcome.getPackages() != null;
			}
		}, 8000));
		// The version and the first package name are the values the test server returns.
		assertEquals("2.0", LoadingActivity.welcome.getVersion().getVersion());
		assertEquals("四菜一汤", LoadingActivity.welcome.getPackages().get(0).getName());
		// The raw welcome JSON is cached under the name "maindata" and must contain the success
		// code 10000.
		InitData cached = new WelcomeDaoImpl(app).selectByName("maindata");
		assertNotNull(cached);
		assertTrue(cached.getInit().contains("\"code\":10000"));
		assertNotNull(startedOf(MainTWo.class, 4000));
		// opened once: the fallback timer does not open it again
		started.clear();
		// Waits 3000 ms more to show that the tab host is not opened a second time.
		assertNull(startedOf(MainTWo.class, 3000));
	}

	@Test
	public void updateDialogsForcedAndOptional() throws Exception {
		// Edits the package info that the shadow package manager hands out, so changing
		// versionName changes the version the app reads as installed.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// "0.9" triggers the forced dialog. returning(false) stores day 0, so today's update check
		// is not skipped.
		info.versionName = "0.9";
		returning(false);
		launch(new Intent(app, LoadingActivity.class));
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 8000));
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本必须更新", shadowOf(forced).getMessage().toString());
		// The forced dialog cannot be cancelled, so it cannot be dismissed without tapping its
		// button.
		assertFalse(shadowOf(forced).isCancelable());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The download intent is implicit, so it is read straight from the queue instead of
		// through startedOf.
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.homechef.example/download/app.apk", download.getDataString());
		// After a forced update the app never moves on: no tab host within 6500 ms.
		assertNull(startedOf(MainTWo.class, 6500));

		// Reset so that getLatestAlertDialog cannot return the forced dialog again.
		ShadowAlertDialog.reset();
		// "1.5" passes the forced check but is still older than the offered version, so the
		// optional dialog shows the release notes as its message.
		info.versionName = "1.5";
		launch(new Intent(app, LoadingActivity.class));
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 8000));
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.全新首页\n2.支持会员余额支付\n", shadowOf(optional).getMessage().toString());
		// install opens the download and goes on once, without storing the "later" day
		optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(0, PrefUtil.getInstance(app).getMainVersion());
		assertNotNull(startedOf(MainTWo.class, 4000));
		started.clear();
		assertNull(startedOf(MainTWo.class, 2500));

		// The install tap stored no day, so the third launch shows the optional dialog again. This
		// time "later" is tapped, and the test checks that today's day is stored.
		ShadowAlertDialog.reset();
		launch(new Intent(app, LoadingActivity.class));
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 8000));
		optional = ShadowAlertDialog.getLatestAlertDialog();
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Calendar.getInstance().get(Calendar.DATE), PrefUtil.getInstance(app).getMainVersion());
		assertNotNull(startedOf(MainTWo.class, 4000));
		started.clear();
		assertNull(startedOf(MainTWo.class, 2500));
	}

	@Test
	public void splashImageWithSkip() throws Exception {
		returning(true);
		final LoadingActivity splash = launch(new Intent(app, LoadingActivity.class));
		// The skip button starts hidden and appears only once the splash image has been drawn into
		// the ImageView.
		final Button skip = (Button) splash.findViewById(R.id.btn_tiaoguo);
		assertEquals(View.GONE, skip.getVisibility());
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return skip.getVisibility() == View.VISIBLE
						&& ((ImageView) splash.findViewById(R.id.img_yujiazai)).getDrawable() != null;
			}
		}, 8000));
		// Drains every intent started so far, so that the next read after the skip tap returns
		// that tap's intent.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// Back stays on the splash; volume keys go to the system
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		skip.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTWo.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void expiredSessionIsWipedAtLaunchAndOnNetworkChange() throws Exception {
		// A returning user holding an expired token and a saved address. The launch must clear the
		// session, and the wait ends once the UID is null.
		final PrefUtil pref = returning(true);
		signedInWithAddress(pref);
		launch(new Intent(app, LoadingActivity.class));
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return pref.getUID() == null;
			}
		}, 8000));
		assertWiped(pref);
		// The wipe also raises isPersonFrag.
		assertTrue(AppShareData.isPersonFrag);

		// The user is signed in again, and a connectivity broadcast must run the same session
		// check and wipe it once more.
		signedInWithAddress(pref);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(new Cond() {
			public boolean ok() {
				return pref.getUID() == null;
			}
		}, 5000));
		assertWiped(pref);
	}

	/**
	 * Fills every field the wipe must clear; the degree is set to 3 so that a reset to 0 is
	 * visible.
	 */
	private void signedInWithAddress(PrefUtil pref) {
		pref.setUID("7");
		pref.setAuth("expired-token");
		pref.setMa("HOMECHEF20");
		pref.setArea("朝阳区");
		pref.setXiaoQu("望京SOHO");
		pref.setDoor("T1-1201");
		pref.setName("李先生");
		pref.setPhone("13800138000");
		pref.setUserAddressId("3");
		pref.setFimallyLocateCoor("116.481,39.996");
		pref.setHasDegree(3);
	}

	/**
	 * The auth must be null. The address and code fields may be null or empty, and the degree must
	 * be 0. Callers check the UID themselves.
	 */
	private void assertWiped(PrefUtil pref) {
		assertNull(pref.getAuth());
		assertTrue(TextUtils.isEmpty(pref.getXiaoQu()));
		assertTrue(TextUtils.isEmpty(pref.getArea()));
		assertTrue(TextUtils.isEmpty(pref.getDoor()));
		assertTrue(TextUtils.isEmpty(pref.getUserAddressId()));
		assertTrue(TextUtils.isEmpty(pref.getFimallyLocateCoor()));
		assertTrue(TextUtils.isEmpty(pref.getMa()));
		assertEquals(0, pref.getHasDegree());
	}

	@Test
	public void pushedPayloadAndBespeakLinkOpenTheirScreens() throws Exception {
		returning(true);
		// A JSON push payload whose uri points at a feast detail with id 1.
		String payload = "{\"uri\":{\"url\":\"idachu://feature/info?id=1\"},\"title\":\"年夜饭家宴\"}";
		// The payload arrives as UTF-8 bytes under the "payload" extra. The receiver stores it as
		// a string in LoadingActivity.data and starts the splash.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.idachu").putExtra("payload", payload.getBytes("UTF-8")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(payload, LoadingActivity.data);
		Intent splash = startedOf(LoadingActivity.class, 1000);
		assertNotNull(splash);
		// Launching that splash opens the feast detail with the id taken from the link's query,
		// and clears the stored payload.
		launch(splash);
		Intent feast = startedOf(FamilyFeastDetailActivity.class, 1000);
		assertNotNull(feast);
		assertEquals("1", feast.getStringExtra("id"));
		assertNull(LoadingActivity.data);

		started.clear();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("idachu://bespeak"));
		// Checks that the manifest routes the bespeak link to the splash.
		assertEquals(LoadingActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		launch(link);
		// The bespeak link opens the tab host and then PrompTwoCookActivity with flag "bespeak";
		// the next 6000 ms show no second tab host from the fallback timer.
		assertNotNull(startedOf(MainTWo.class, 1000));
		assertEquals("bespeak", startedOf(PrompTwoCookActivity.class, 1000).getStringExtra("flag"));
		started.clear();
		assertNull(startedOf(MainTWo.class, 6000));

		started.clear();
		// A plain-text payload that is not JSON: the splash falls back to the tab host and still
		// clears the stored payload.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.idachu").putExtra("payload", "新消息：您的订单已确认".getBytes("UTF-8")));
		shadowOf(Looper.getMainLooper()).idle();
		launch(startedOf(LoadingActivity.class, 1000));
		assertNotNull(startedOf(MainTWo.class, 6000));
		assertNull(LoadingActivity.data);
	}

	@Test
	public void tabHostSwitchesTabsGuardsOrdersAndExitsOnDoubleBack() throws Exception {
		PrefUtil pref = returning(true);
		// setup() runs the whole lifecycle, after which the index tab is shown by default.
		ActivityController<MainTWo> c = Robolectric.buildActivity(MainTWo.class).setup();
		MainTWo main = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "index");

		main.findViewById(R.id.rbtn_cook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "cook");

		// the order tab asks for a login first; a cancelled login goes back to the tab before
		main.findViewById(R.id.rbtn_order).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Delivers the login result to the tab host's onActivityResult as if LoginActivity had
		// returned.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "cook");
		// The order fragment is never added when the login is cancelled.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("order"));

		main.findViewById(R.id.rbtn_order).performClick();
		login = shadowOf(app).getNextStartedActivity();
		// A UID is stored before the OK result arrives, as a real login would have done.
		pref.setUID("7");
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "order");

		// Each newIntent extra selects a tab. isgoorder also raises isRefreshOrderAll, which setUp
		// leaves false.
		c.newIntent(new Intent(app, MainTWo.class).putExtra("isgoperson", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "person");
		c.newIntent(new Intent(app, MainTWo.class).putExtra("isgoorder", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "order");
		assertTrue(AppShareData.isRefreshOrderAll);
		c.newIntent(new Intent(app, MainTWo.class).putExtra("isgoindex", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(main, "index");

		// Volume keys are not consumed. The first Back is consumed and shows the exit toast
		// without finishing the activity.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出爱大厨", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		final int[] exit = { -1 };
		// System.exit would end the test JVM, so a SecurityManager is installed whose checkExit
		// records the status and throws. checkPermission allows everything else, including putting
		// the old manager back in finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second Back should exit");
		} catch (SecurityException e) {
			// The second Back must call System.exit(0).
			assertEquals(0, exit[0]);
		} finally {
			System.setSecurityManager(old);
		}
		// The activity was already finishing when exit was called.
		assertTrue(main.isFinishing());
	}

	/**
	 * For each of the four tab tags, the expected fragment must exist and be visible. Any other
	 * fragment may be absent because it was never added, but if present it must be hidden.
	 */
	private static void assertShown(MainTWo main, String tag) {
		String[] tags = { "index", "cook", "order", "person" };
		for (String t : tags) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(t);
			if (t.equals(tag)) {
				assertNotNull(tag, f);
				assertFalse(tag, f.isHidden());
			} else if (f != null) {
				assertTrue(t + " hidden", f.isHidden());
			}
		}
	}
}
