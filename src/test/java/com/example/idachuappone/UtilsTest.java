/*
 * Pins the shared helpers' rules: unescaping server text, the Cookie and User-Agent headers sent
 * with every request, the version comparisons behind forced and optional updates, distance text
 * and date formats. Values that tests change, the auth and the city id, are put back in tearDown
 * because both outlive a test.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.idachuappone.index.entity.Version;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckVersionUpdate;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;

/** The rules the utils give every screen: unescaping, request headers, update checks, formats. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PrefUtil.getInstance(ctx).setAuth(null);
		AppShareData.city_id = 1;
	}

	@Test
	public void unescapingDecodesUnicodeAndDropsBackslashesExceptForAlipay() {
		assertEquals("{\"name\":\"北京\",\"img\":\"http://x/a.png\"}",
				NetUtil.unescapeUnicode("{\"name\":\"\\u5317\\u4eac\",\"img\":\"http:\\/\\/x\\/a.png\"}"));
		assertEquals("a=\\\"北\\\"", NetUtil.unescapeUnicodealipay("a=\\\"\\u5317\\\""));
	}

	@Test
	public void everyRequestCarriesTheAuthCookieAndTheAppUserAgent() {
		Map<String, String> h = headers();
		// With no auth stored, the cookie carries the literal text "null".
		assertEquals("auth=null; city_id=1", h.get("Cookie"));
		assertTrue(h.get("User-Agent").startsWith(Build.MODEL + "; Android " + Build.VERSION.RELEASE + " "));
		assertTrue(h.get("User-Agent").endsWith("; idachu 2.0"));
		PrefUtil.getInstance(ctx).setAuth("a b=c");
		AppShareData.city_id = 3;
		// The auth is URL-encoded before it goes into the cookie: the space becomes + and =
		// becomes %3D.
		assertEquals("auth=a+b%3Dc; city_id=3", headers().get("Cookie"));
	}

	private Map<String, String> headers() {
		Map<String, String> map = new HashMap<String, String>();
		List<Header> list = NetUtil.getHeaders(ctx);
		for (Header header : list) {
			map.put(header.getName(), header.getValue());
		}
		return map;
	}

	@Test
	public void updatesCompareTheInstalledVersionPartByPart() throws Exception {
		CheckVersionUpdate check = new CheckVersionUpdate();
		// The installed versionName is "2.0", which each comparison below measures against.
		assertEquals("2.0", check.getVersion(ctx));
		// forced: installed 2.0 below the server's minimum
		assertTrue(check.isYesUpdate(ctx, version("{\"min_version\":\"2.0.1\",\"version\":\"3.0\"}")));
		assertFalse(check.isYesUpdate(ctx, version("{\"min_version\":\"1.9\",\"version\":\"3.0\"}")));
		assertFalse(check.isYesUpdate(ctx, version("{\"version\":\"3.0\"}")));
		// optional: a newer version; "10.0" is newer than "2.0" though it sorts first as text
		assertTrue(check.isUpdate(ctx, version("{\"version\":\"10.0\"}")));
		assertFalse(check.isUpdate(ctx, version("{\"version\":\"2.0\"}")));
		// "1.12" loses on its first part, 1 < 2, and its second part is never weighed; a null
		// Version is never an update.
		assertFalse(check.isUpdate(ctx, version("{\"version\":\"1.12\"}")));
		assertFalse(check.isUpdate(ctx, null));
	}

	private static Version version(String json) throws Exception {
		return new Version().parseJson(new JSONObject(json));
	}

	@Test
	public void distancesShowMetresBelowOneKilometreElseKilometres() {
		// An empty or null coordinate gives the cannot-locate text instead of a distance.
		assertEquals("无法获取地址", ComUtil.getTwoSum("", "116.4,39.9"));
		assertEquals("无法获取地址", ComUtil.getTwoSum("116.4,39.9", null));
		// Only the second part differs. 0.001 of a degree gives 111 m and 0.009 gives about 1000
		// m, shown in KM with two decimals; 0.00001 still rounds to 1M, and identical points give
		// 0M.
		assertEquals("111M", ComUtil.getTwoSum("116.4,39.900", "116.4,39.901"));
		assertEquals("1.00KM", ComUtil.getTwoSum("116.4,39.900", "116.4,39.909"));
		assertEquals("0M", ComUtil.getTwoSum("116.4,39.9", "116.4,39.9"));
		assertEquals("1M", ComUtil.getTwoSum("116.4,39.9", "116.4,39.90001"));
	}

	@Test
	public void datesAreFormattedForTheScreens() {
		assertEquals("2015-03-05（周四）14:30", ComUtil.FormatCalenderTime1("2015-03-05 14:30:00"));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A date in the current year drops its year; any other year keeps it.
		assertEquals("03-05", ComUtil.FormatCalenderTime2(year + "-03-05 14:30:00"));
		assertEquals("2015-03-05", ComUtil.FormatCalenderTime2("2015-03-05 14:30:00"));
		assertEquals("2015-03-05 14:30", ComUtil.FormatCalenderTime3("2015年03月05日 14:30"));
		assertEquals("03月05日 14:30", ComUtil.FormatCalenderTime4("2015-03-05 14:30"));
		Calendar today = Calendar.getInstance();
		String ymd = String.format("%tY-%<tm-%<td", today);
		// A date that falls on today gets the today marker between the date and the time.
		assertEquals(String.format("%tm月%<td日 (今天) 09:00", today), ComUtil.FormatCalenderTime4(ymd + " 09:00"));
		// unparsable text is shown as it came
		assertEquals("soon", ComUtil.FormatCalenderTime1("soon"));
		// Unparsable text gives 0 from getDateLong1.
		assertEquals(0L, ComUtil.getDateLong1("soon"));
		assertTrue(ComUtil.getDateLong1("2015-03-06") > ComUtil.getDateLong1("2015-03-05"));
		// getDateLong adds the time of day: 12 h is 43,200,000 ms after the day's start.
		assertEquals(ComUtil.getDateLong1("2015-06-10") + 12 * 3600000L, ComUtil.getDateLong("2015-06-10 12:00"));
		// a birth date in the future has no age
		assertEquals(-1, ComUtil.getAge((year + 5) + "-01-01"));
		assertEquals(10, ComUtil.getAge((year - 10) + "-01-01"));
	}
}
