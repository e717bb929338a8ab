/*
 * Parses the index answers without a network: WelcomeDto and FamilyFeastDto raise the server's
 * error text on a code other than success, Welcome, HotService and HotServiceItemDetail read JSON
 * with bad parts, and Result.isSucc reads the Alipay result string. Robolectric supplies the
 * Context the DTOs take.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.idachuappone.index.action.FamilyFeastDto;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.alipay.Result;
import com.example.idachuappone.index.entity.HotService;
import com.example.idachuappone.index.entity.HotServiceItemDetail;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.utils.NetUtil;

/** The index answers' error path and the rules the screens rest on: hot-service dates, the Alipay result. */
@RunWith(RobolectricTestRunner.class)
public class IndexEntityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private Welcome welcome(String body) throws Exception {
		return new WelcomeDto().getWelcome(ctx, NetUtil.unescapeUnicode(body));
	}

	@Test
	public void dtosThrowTheServerErrorOnAnyOtherCode() throws Exception {
		try {
			welcome("{\"code\":300,\"error\":\"\\u57ce\\u5e02\\u672a\\u5f00\\u901a\"}");
			fail();
		} catch (Exception e) {
			assertEquals("城市未开通", e.getMessage());
		}
		try {
			// Here the error is plain text and becomes the message as it is.
			new FamilyFeastDto().getFamilyFeast(ctx, "{\"code\":401,\"error\":\"login\"}");
			fail();
		} catch (Exception e) {
			assertEquals("login", e.getMessage());
		}
	}

	@Test
	public void welcomeListKeyThatIsNotAnArrayLeavesTheRestParsed() throws Exception {
		Welcome w = new Welcome();
		// A null "top" gives an empty list rather than null, an "events" string is passed over,
		// and "hot" still parses.
		w.parseJson(new JSONObject("{\"top\":null,\"events\":\"x\",\"hot\":[{\"title\":\"派对\"}]}"));
		assertEquals(0, w.getTop().size());
		assertEquals("派对", w.getHot().get(0).getTitle());
	}

	@Test
	public void hotServiceSortsItsDatesEarliestFirst() throws Exception {
		HotService h = new HotService();
		// Dates arrive as object keys in no set order; getDates sorts them, and the yyyy-MM-dd
		// form makes text order match date order. Each date keeps its array of hours.
		h.parseJson(new JSONObject("{\"id\":\"5\",\"dates\":{\"2030-03-10\":[\"18\"],\"2029-12-31\":[\"11\",\"12\"],"
				+ "\"2030-01-02\":[\"17\"]},\"items\":[{\"id\":\"8\",\"name\":\"n\",\"price\":\"199\"}]}"));
		assertEquals("2029-12-31", h.getDates().get(0).getDate());
		assertEquals("2030-01-02", h.getDates().get(1).getDate());
		assertEquals("2030-03-10", h.getDates().get(2).getDate());
		assertEquals(2, h.getDates().get(0).getHh().length);
		assertEquals("199", h.getItems().get(0).getPrice());

		HotServiceItemDetail d = new HotServiceItemDetail();
		d.parseJson(new JSONObject("{\"id\":\"8\",\"flow\":[\"a\"],\"imgs\":[{\"img_small\":\"s1\"},1,{\"img_small\":\"s3\"}],\"recipes\":[{\"name\":\"r\"}]}"));
		// a bad image entry ends the image list; the rest still parses
		assertEquals(1, d.getImgs().size());
		assertEquals("r", d.getRecipes().get(0).getName());
		// No "price" key, so the price stays null.
		assertNull(d.getPrice());
	}

	@Test
	public void alipayResultIsPaidOnlyOnStatus9000() {
		// Only resultStatus 9000 counts as paid; 9000 inside memo does not, and a null result is
		// not paid.
		Result.sResult = "resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}";
		assertTrue(Result.isSucc());
		Result.sResult = "resultStatus={6001};memo={操作已经取消。};result={}";
		assertFalse(Result.isSucc());
		Result.sResult = "resultStatus={4000};memo={9000};result={}";
		assertFalse(Result.isSucc());
		Result.sResult = null;
		assertFalse(Result.isSucc());
	}
}
