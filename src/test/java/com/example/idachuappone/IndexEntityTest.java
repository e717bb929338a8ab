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
import com.example.idachuappone.index.dao.WelcomeDao;
import com.example.idachuappone.index.dao.impl.WelcomeDaoImpl;
import com.example.idachuappone.index.entity.Comment;
import com.example.idachuappone.index.entity.FamilyFeast;
import com.example.idachuappone.index.entity.HotService;
import com.example.idachuappone.index.entity.HotServiceItemDetail;
import com.example.idachuappone.index.entity.InitData;
import com.example.idachuappone.index.entity.Notice;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.utils.NetUtil;

/** The welcome payload and the other index answers as the screens read them; the welcome cache. */
@RunWith(RobolectricTestRunner.class)
public class IndexEntityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static final String FULL = "{\"code\":10000,\"data\":{"
			+ "\"top\":[{\"img\":\"http:\\/\\/i\\/t.png\",\"title\":\"T\",\"uri\":{\"url\":\"idachu:\\/\\/bespeak\"}}],"
			+ "\"events\":[{\"title\":\"E\"}],\"flash\":\"f\","
			+ "\"expands\":[{\"img\":\"x.png\",\"url\":\"http:\\/\\/w\\/p\",\"title\":\"P\"}],"
			+ "\"first\":{\"title\":\"\\u7acb\\u5373\\u9884\\u7ea6\",\"description\":\"d\",\"price\":\"69\",\"icon\":\"jiachangcai\"},"
			+ "\"tags\":[{\"title\":\"\\u5ddd\\u83dc\",\"icon\":\"chuancai\",\"uri\":{\"url\":\"idachu:\\/\\/kitchener\\/search?tag=x\"}},{},{},{}],"
			+ "\"hot\":[{\"title\":\"H\",\"description\":\"hd\",\"img\":\"h.png\",\"url\":\"http:\\/\\/w\\/h\"}],"
			+ "\"version\":{\"version\":\"2.1\",\"min_version\":\"1.0\",\"android\":\"http:\\/\\/d\\/a.apk\",\"content\":[\"a\",\"b\"]},"
			+ "\"share\":{\"url\":\"u\",\"title\":\"t\",\"content\":\"c\",\"img\":\"i\"},"
			+ "\"packages\":[{\"id\":\"1\",\"name\":\"\\u56db\\u83dc\",\"price\":\"69\",\"description\":\"d\",\"recipe_num\":\"4\"},{\"id\":\"2\",\"price\":\"99\"}],"
			+ "\"awards\":{\"comment\":{\"text\":\"\\u8bc4\\u4ef7|\\u9001\\u5238\"},\"friend\":{\"text\":\"fr\"},"
			+ "\"weixin\":{\"text\":\"wx\",\"price\":5},\"alipay\":{\"text\":\"ali\",\"price\":2.5}},"
			+ "\"close_bespeak\":{\"title\":\"\\u6682\\u505c\\u9884\\u7ea6\"}}}";

	private Welcome welcome(String body) throws Exception {
		return new WelcomeDto().getWelcome(ctx, NetUtil.unescapeUnicode(body));
	}

	@Test
	public void welcomeWithEveryPartIsReadAsTheScreensUseIt() throws Exception {
		Welcome w = welcome(FULL);
		assertEquals("f", w.getFlash());
		assertEquals("http://i/t.png", w.getTop().get(0).getImg());
		// an entry with a uri object opens an app screen, one with only a url opens a web page
		assertFalse(w.getTop().get(0).isUrl());
		assertEquals("idachu://bespeak", w.getTop().get(0).getUri().getUrl());
		assertTrue(w.getExpands().get(0).isUrl());
		assertEquals("http://w/p", w.getExpands().get(0).getUrl());
		assertEquals("http://w/h", w.getHot().get(0).getUrl());
		assertEquals("立即预约", w.getFirst().getTitle());
		assertEquals("jiachangcai", w.getFirst().getIcon());
		assertEquals(4, w.getTags().size());
		assertEquals("川菜", w.getTags().get(0).getTitle());
		assertEquals("", w.getTags().get(1).getIcon());
		assertEquals("2.1", w.getVersion().getVersion());
		assertEquals("1.0", w.getVersion().getMin_version());
		assertEquals("http://d/a.apk", w.getVersion().getAndroid());
		assertEquals(2, w.getVersion().getContent().size());
		assertEquals("c", w.getShare().getContent());
		assertEquals("4", w.getPackages().get(0).getRecipe_num());
		// a package without recipe_num keeps it null (the dish picker then assumes 6)
		assertNull(w.getPackages().get(1).getRecipe_num());
		assertEquals("评价|送券", w.getAwards().getComment().getText());
		assertEquals("fr", w.getAwards().getFriend().getText());
		assertEquals(5.0, w.getAwards().getWeixin().getPrice(), 0);
		assertEquals(2.5, w.getAwards().getAlipay().getPrice(), 0);
		assertEquals("暂停预约", w.getCloseBespeak().getTitle());
	}

	@Test
	public void welcomeWithoutOptionalPartsLeavesThemNull() throws Exception {
		Welcome w = welcome("{\"code\":10000,\"data\":{\"awards\":{\"weixin\":{\"text\":\"wx\"}},\"version\":{}}}");
		assertNull(w.getTop());
		assertNull(w.getFirst());
		assertNull(w.getShare());
		assertNull(w.getPackages());
		assertNull(w.getCloseBespeak());
		assertEquals("", w.getFlash());
		assertNull(w.getAwards().getComment());
		assertNull(w.getAwards().getAlipay());
		assertEquals(0, w.getAwards().getWeixin().getPrice(), 0);
		assertEquals(0, w.getVersion().getContent().size());
		// a JSON null part counts as absent
		w = welcome("{\"code\":10000,\"data\":{\"first\":null,\"awards\":{\"friend\":null}}}");
		assertNull(w.getFirst());
		assertNull(w.getAwards().getFriend());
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
			new FamilyFeastDto().getFamilyFeast(ctx, "{\"code\":401,\"error\":\"login\"}");
			fail();
		} catch (Exception e) {
			assertEquals("login", e.getMessage());
		}
		FamilyFeast f = new FamilyFeastDto().getFamilyFeast(ctx, "{\"code\":10000,\"data\":{\"id\":\"3\",\"name\":\"n\","
				+ "\"recipes\":[{\"name\":\"r1\"}],\"imgs\":[{\"img\":\"b\",\"img_small\":\"s\"}],\"flow\":[\"a\",\"b\"]}}");
		assertEquals("r1", f.getRecipes().get(0).getName());
		assertEquals("s", f.getImgs().get(0).getImg_small());
		assertEquals(2, f.getFlow().size());
		// a feast without lists still shows (empty lists, not null)
		assertEquals(0, new FamilyFeastDto().getFamilyFeast(ctx, "{\"code\":10000,\"data\":{}}").getFlow().size());
	}

	@Test
	public void hotServiceSortsItsDatesEarliestFirst() throws Exception {
		HotService h = new HotService();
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
		assertNull(d.getPrice());
	}

	@Test
	public void noticesAndCommentsKeepTheirOptionalParts() throws Exception {
		Notice n = new Notice().parseJson(new JSONObject("{\"id\":\"9\",\"description\":\"d\",\"url\":\"http://w\"}"));
		assertTrue(n.isUrl());
		assertNull(n.getUri());
		n = new Notice().parseJson(new JSONObject("{\"id\":\"9\",\"uri\":{\"url\":\"idachu://feature\"}}"));
		assertFalse(n.isUrl());
		assertEquals("idachu://feature", n.getUri().getUrl());

		Comment c = new Comment().parseJson(new JSONObject("{\"user\":{\"name\":\"A\",\"degree\":3},\"star\":\"4.5\","
				+ "\"dateline\":\"2015-03-05 10:00:00\",\"content\":\"ok\",\"imgs\":[{\"img\":\"b\",\"img_small\":\"s\"}]}"));
		assertEquals(3, c.getUser().getDegree());
		assertEquals("s", c.getImgs().get(0).getImg_small());
		c = new Comment().parseJson(new JSONObject("{\"content\":\"ok\"}"));
		assertNull(c.getUser());
		assertNull(c.getImgs());
		assertEquals("0", c.getStar());
	}

	@Test
	public void alipayResultIsPaidOnlyOnStatus9000() {
		Result.sResult = "resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}";
		assertTrue(Result.isSucc());
		Result.sResult = "resultStatus={6001};memo={操作已经取消。};result={}";
		assertFalse(Result.isSucc());
		Result.sResult = "resultStatus={4000};memo={9000};result={}";
		assertFalse(Result.isSucc());
		Result.sResult = null;
		assertFalse(Result.isSucc());
	}

	@Test
	public void welcomeCacheAddsUpdatesAndSelectsOneRowPerName() {
		WelcomeDao dao = new WelcomeDaoImpl(ctx);
		assertNull(dao.selectByName("maindata"));
		dao.add(new InitData("maindata", "{\"code\":1}"));
		dao.add(new InitData("other", "x"));
		assertEquals("{\"code\":1}", dao.selectByName("maindata").getInit());
		dao.update(new InitData("maindata", "it's \"new\""));
		assertEquals("it's \"new\"", new WelcomeDaoImpl(ctx).selectByName("maindata").getInit());
		assertEquals("x", dao.selectByName("other").getInit());
	}
}
