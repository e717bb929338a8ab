/*
 * Exercises the settings screen and the in-app web view with helpers shared from CookJobsTest and
 * PersonJobsTest. Settings cover the version row, which waits for the welcome version before
 * offering an update, along with cache clearing, the share sheet, rating, about, help, the
 * login-guarded address row and logout. Feedback is refused when empty and otherwise reaches the
 * test server with the contact. In the web view, app links open their screens, tel links show a
 * dialog, and the JavaScript bridge exists only on the app's host. The bridge passes the session
 * to the page after a login and reports a finished payment back to it.
 */
package com.example.idachuappone;

import static com.example.idachuappone.CookJobsTest.click;
import static com.example.idachuappone.CookJobsTest.login;
import static com.example.idachuappone.CookJobsTest.shown;
import static com.example.idachuappone.CookJobsTest.start;
import static com.example.idachuappone.CookJobsTest.started;
import static com.example.idachuappone.CookJobsTest.text;
import static com.example.idachuappone.PersonJobsTest.forResult;
import static com.example.idachuappone.PersonJobsTest.positive;
import static com.example.idachuappone.PersonJobsTest.rowText;
import static com.example.idachuappone.PersonJobsTest.toast;
import static com.example.idachuappone.PersonJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.CookSearchBreedActivity;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.index.activity.FamilyFeastActivity;
import com.example.idachuappone.index.activity.FamilyFeastDetailActivity;
import com.example.idachuappone.index.activity.HotDetailActivity;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.person.activity.AboutActivity;
import com.example.idachuappone.person.activity.CookAddressListPersonActivity;
import com.example.idachuappone.person.activity.HelpActivity;
import com.example.idachuappone.person.activity.IdeaActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.activity.MemberDetailActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.person.activity.PersonSettingActivity;
import com.example.idachuappone.person.activity.WebViewActivity;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.FileUtil;
import com.example.idachuappone.utils.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The settings screen (version, cache, share, rating, about, help, logout), feedback and the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class WebAndSettingsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = CookJobsTest.fresh();
	}

	/**
	 * The most recent dialog, which must still be showing, such as the share sheet.
	 */
	private static Dialog sheet() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void tap(Dialog d, int id) {
		// performClick returns true only when a click listener ran, so this also proves the view
		// is wired up.
		assertTrue(d.findViewById(id).performClick());
		Harness.settle();
	}

	@Test
	public void versionRowWaitsForTheVersionThenOffersTheNewerOne() throws Exception {
		// The version map inside the server's seeded welcome data; it is changed below and set
		// back to "2.0" in finally so later tests see the usual version.
		Map<String, Object> version = (Map<String, Object>) ((Map<String, Object>) Harness.server().seed().get("welcome"))
				.get("version");
		// An empty Welcome, so the screen starts without a known version.
		LoadingActivity.welcome = new Welcome();
		ActivityController<PersonSettingActivity> c = Robolectric.buildActivity(PersonSettingActivity.class).setup();
		PersonSettingActivity a = c.get();
		a.findViewById(R.id.rl_new_version).performClick(); // the version is not known yet
		Harness.settle();
		// After settling, the version is filled in. "2.0" equals the installed version, so the
		// no-update label shows and the row is disabled.
		assertEquals("2.0", LoadingActivity.welcome.getVersion().getVersion());
		assertEquals(View.VISIBLE, shown(a, R.id.tv_update_no));
		assertFalse(a.findViewById(R.id.rl_new_version).isEnabled());

		// With "2.1" on offer, a fresh screen shows the newer version with a "V." prefix, and
		// tapping the row opens the download.
		version.put("version", "2.1");
		try {
			LoadingActivity.welcome = new Welcome();
			a = start(PersonSettingActivity.class, new Intent(app, PersonSettingActivity.class));
			assertEquals(View.VISIBLE, shown(a, R.id.ll_update_yes));
			assertEquals("V.2.1", text(a, R.id.tv_update_yes));
			click(a, R.id.rl_new_version);
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://www.homechef.example/download/app.apk", view.getDataString());
		} finally {
			version.put("version", "2.0");
		}
	}

	@Test
	public void settingsClearTheCacheShareTheAppRateAndOpenAboutAndHelp() throws Exception {
		// Storage is reported as mounted so the image cache directory is used. 1536 bytes is 1.5 ×
		// 1024, so the screen shows "1.50KB".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(FileUtil.getCacheDir(), "img1");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[1536]);
		out.close();
		PersonSettingActivity a = start(PersonSettingActivity.class, new Intent(app, PersonSettingActivity.class));
		assertEquals("1.50KB", text(a, R.id.tv_img_cache_num));
		// Clearing is confirmed through a dialog, then the size text becomes empty and the file is
		// deleted.
		click(a, R.id.rl_clear_cache);
		positive();
		toast("清理成功");
		assertEquals("", text(a, R.id.tv_img_cache_num));
		assertFalse(cached.exists());

		// The first sheet is cancelled and a second one is opened for the share attempt.
		click(a, R.id.rl_share);
		tap(sheet(), R.id.txt_share_sel_cancel);
		click(a, R.id.rl_share);
		Dialog share = sheet();
		tap(share, R.id.lLayout_share_to_weixin); // no WeChat client on this machine
		// A failed share closes the sheet and shows the failure toast.
		assertFalse(share.isShowing());
		toast("分享失败");

		click(a, R.id.rl_comment_pro);
		assertEquals("market://details?id=com.example.idachuappone", shadowOf(a).getNextStartedActivity().getDataString());

		click(a, R.id.rl_about_my);
		// The about screen shows "V" plus the version name and the city's service phone. The phone
		// row opens a dialog.
		AboutActivity about = start(AboutActivity.class, started(a, AboutActivity.class));
		assertEquals("V2.0", text(about, R.id.textView1));
		assertEquals(AppShareData.cityPhone, text(about, R.id.tv_kefu_dianhua));
		click(about, R.id.rl_weixin);
		assertEquals(View.VISIBLE, shown(about, R.id.ll_weixin));
		click(about, R.id.rl_phone);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(a, R.id.rl_help);
		HelpActivity help = start(HelpActivity.class, started(a, HelpActivity.class));
		ListView lv = (ListView) help.findViewById(R.id.lv_main);
		// The help list has six questions.
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("如何预约大厨？", rowText(lv, 0, R.id.tv_help_title));
	}

	@Test
	public void addressesAskForTheLoginAndLogoutClearsTheAccount() throws Exception {
		ActivityController<PersonSettingActivity> c = Robolectric.buildActivity(PersonSettingActivity.class).setup();
		Harness.settle();
		PersonSettingActivity a = c.get();
		// A logged-out user sees no logout row, and the address row asks for the login first.
		assertEquals(View.GONE, shown(a, R.id.rl_out_login));
		click(a, R.id.rl_often_address);
		toast("请先登录");
		ShadowActivity.IntentForResult req = forResult(a, LoginActivity.class);
		login(app, "15666000021");
		// After the login result the address list opens.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertNotNull(started(a, CookAddressListPersonActivity.class));

		// Pausing and resuming makes the screen read the login again, so the logout row appears.
		c.pause().resume();
		assertEquals(View.VISIBLE, shown(a, R.id.rl_out_login));
		// Set false so that finding it true after logout proves the logout raised it.
		AppShareData.isPersonFrag = false;
		click(a, R.id.rl_out_login);
		assertEquals("确定退出此帐号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		positive();
		PrefUtil p = PrefUtil.getInstance(app);
		assertEquals(null, p.getUID());
		assertEquals(null, p.getAuth());
		assertEquals(0, p.getHasDegree());
		assertTrue(AppShareData.isPersonFrag);
		assertEquals(View.GONE, shown(a, R.id.rl_out_login));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSentWithTheContact() throws Exception {
		// The stored login phone fills the contact field in advance.
		PrefUtil.getInstance(app).setLoginPhone("15666000022");
		IdeaActivity a = start(IdeaActivity.class, new Intent(app, IdeaActivity.class));
		assertEquals("15666000022", text(a, R.id.et_text));
		click(a, R.id.btn_index);
		toast("请输入您的意见");
		type(a, R.id.et_content, "希望增加素食大厨");
		// The counter shows the typed length out of 200: the text is 8 characters.
		assertEquals("8/200", text(a, R.id.tv_num));
		click(a, R.id.btn_index);
		toast("感谢您的反馈");
		assertTrue(a.isFinishing());
		// The last feedback the test server received carries the typed text and the prefilled
		// contact.
		List<Map<String, Object>> feedback = Harness.server().feedback();
		Map<String, Object> last = feedback.get(feedback.size() - 1);
		assertEquals("希望增加素食大厨", last.get("content"));
		assertEquals("15666000022", last.get("contact"));
	}

	/**
	 * Feeds link to the web client's override hook, asserts the link was handled, and returns the
	 * intent it started for cls.
	 */
	private static Intent open(WebViewActivity a, String link, Class<?> cls) {
		WebView web = (WebView) a.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent i = started(a, cls);
		assertNotNull(link, i);
		return i;
	}

	@Test
	public void webViewShowsTheTitleOpensAppLinksDialsAndShares() throws Exception {
		String url = "http://www.homechef.example/recruit";
		WebViewActivity a = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", url));
		WebView web = (WebView) a.findViewById(R.id.webView1);
		ShadowWebView sw = shadowOf(web);
		assertEquals(url, sw.getLastLoadedUrl());
		// The page title the chrome client reports becomes the screen title.
		sw.getWebChromeClient().onReceivedTitle(web, "加入我们");
		assertEquals("加入我们", text(a, R.id.tv_title));

		// Each app link opens its screen, with the id taken from the link's query where one is
		// given.
		assertNotNull(open(a, "idachu://bespeak", PrompTwoCookActivity.class));
		assertEquals("1", open(a, "idachu://feature/info?id=1", FamilyFeastDetailActivity.class).getStringExtra("id"));
		assertNotNull(open(a, "idachu://feature", FamilyFeastActivity.class));
		assertEquals("1", open(a, "idachu://party/info?id=1", HotDetailActivity.class).getStringExtra("id"));
		assertNotNull(open(a, "idachu://member/list", MemberTypeActivity.class));
		assertEquals("3", open(a, "idachu://kitchener/info?id=3", CookDetailActivity.class).getStringExtra("id"));
		// The tag is URL-encoded in the link and arrives decoded as the "title" extra.
		Intent search = open(a, "idachu://kitchener/search?tag=" + URLEncoder.encode("粤菜", "UTF-8"),
				CookSearchBreedActivity.class);
		assertEquals("粤菜", search.getStringExtra("title"));
		Intent member = open(a, "idachu://member/info?id=4", MemberDetailActivity.class);
		// The member link with id 4 opens a detail screen titled for that member type.
		assertEquals("金卡会员详情", text(start(MemberDetailActivity.class, member), R.id.tv_title));

		// A tel link is handled in the app by showing a dialog instead of loading it.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A web link is handled by loading it in the same web view.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.homechef.example/document/view/40"));
		assertEquals("http://www.homechef.example/document/view/40", sw.getLastLoadedUrl());

		click(a, R.id.btn_share);
		tap(sheet(), R.id.txt_share_sel_cancel);
		click(a, R.id.btn_share);
		// Sharing to another target with no client to receive it fails with the same toast.
		tap(sheet(), R.id.lLayout_share_to_sina);
		toast("分享失败");
		click(a, R.id.btn_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageBridgeAsksForTheLoginHandsTheSessionToTheAppPageAndReportsThePayment() throws Exception {
		WebViewActivity a = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url",
				"http://www.cookapp.example/event/1"));
		WebView web = (WebView) a.findViewById(R.id.webView1);
		ShadowWebView sw = shadowOf(web);
		// The page on the app's host gets a bridge object named "idachuapp".
		WebViewActivity.WebJsInterface js = (WebViewActivity.WebJsInterface) sw.getJavascriptInterface("idachuapp");
		assertNotNull(js);

		// The bridge's login starts LoginActivity for a result. After OK, the page is called with
		// a cookie string built the way the request headers build it, with the auth URL-encoded
		// and city id 1.
		js.login();
		ShadowActivity.IntentForResult req = forResult(a, LoginActivity.class);
		String auth = login(app, "15666000023");
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
		Harness.settle();
		assertEquals("javascript:idachuapplogin('auth=" + URLEncoder.encode(auth, "UTF-8") + "; city_id=1')",
				sw.getLastLoadedUrl());

		// pay starts the payment screen for order "12" marked as coming from the web. A result
		// with issuccess true calls the page's success callback.
		js.pay("12");
		req = forResult(a, PayPromptlyActivity.class);
		assertEquals("12", req.intent.getStringExtra("orderid"));
		assertTrue(req.intent.getBooleanExtra("isweb", false));
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("issuccess", true));
		Harness.settle();
		assertEquals("javascript:idachuappsuccess()", sw.getLastLoadedUrl());

		// a page on another host gets no bridge; going back to the app page gives it back
		sw.pushEntryToHistory("http://www.cookapp.example/event/1");
		// Leaving for another host removes the bridge.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.homechef.example/recruit"));
		sw.pushEntryToHistory("http://www.homechef.example/recruit");
		assertNull(sw.getJavascriptInterface("idachuapp"));
		// Back steps back in the history instead of finishing, and returning to the app page
		// restores the bridge.
		click(a, R.id.btn_back);
		assertFalse(a.isFinishing());
		assertNotNull(sw.getJavascriptInterface("idachuapp"));
		// The bridge follows the host of each page loaded: a different host removes it, and
		// another page on the app's host brings it back.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.homechef.example/recruit"));
		assertNull(sw.getJavascriptInterface("idachuapp"));
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.cookapp.example/event/2"));
		assertNotNull(sw.getJavascriptInterface("idachuapp"));
	}
}
