package com.example.idachuappone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.entity.Cook;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Set;
import com.example.idachuappone.index.action.CookDto;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.NetUtil;

/** The cook answers as the screens read them, and CookAction's rules. */
@RunWith(RobolectricTestRunner.class)
public class CookEntityTest {

	private static String day(int plus) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, plus);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	private static CookResult cookInfo(String workDay) throws Exception {
		String body = "{\"code\":10000,\"data\":{\"id\":\"7\",\"name\":\"王师傅\",\"bespeak_num\":12,"
				+ "\"star\":4.5,\"comment_num\":3,\"city_id\":1,\"per_recipe_price\":\"15\","
				+ "\"tags\":[{\"id\":\"2\",\"name\":\"川菜\"}],"
				+ "\"recipe\":[{\"id\":\"31\",\"name\":\"宫保鸡丁\",\"img_small\":\"http:\\/\\/x\\/1.png\"}],"
				+ "\"packages\":[{\"id\":\"1\",\"name\":\"四菜\",\"price\":\"69\",\"recipe_num\":\"4\"}]"
				+ (workDay == null ? "" : ",\"work_day\":" + workDay) + "}}";
		return new CookDto().getCookResult(RuntimeEnvironment.getApplication(),
				NetUtil.unescapeUnicode(body));
	}

	@Test
	public void cookWithWorkDaysKeepsItsFreeDaysInDateOrder() throws Exception {
		CookResult cook = cookInfo("{\"" + day(2) + "\":[\"17\",\"18\"],\"" + day(0)
				+ "\":[\"11\"],\"" + day(1) + "\":[]}");
		assertEquals("12", cook.getBespeak_num());
		assertEquals(4.5, Double.valueOf(cook.getStar()), 0);
		assertEquals("http://x/1.png", cook.getRecipe().get(0).getImg_small());
		assertEquals("69", cook.getPackages().get(0).getPrice());
		// a day without a free hour is no work day
		assertEquals(2, cook.getWork_day().size());
		assertEquals(day(0), cook.getWork_day().get(0).getDate());
		assertArrayEquals(new String[] { "11" }, cook.getWork_day().get(0).getHh());
		assertArrayEquals(new String[] { "17", "18" }, cook.getWork_day().get(1).getHh());
		// the detail screen's time line: date, hour and the day label
		assertEquals(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(Calendar.getInstance()
				.getTime()) + " (今天) 11:00", ComUtil.FormatCalenderTime4(cook.getWork_day()
				.get(0).getDate() + " " + cook.getWork_day().get(0).getHh()[0] + ":00"));
	}

	@Test
	public void cookWithoutFreeDayHasNoWorkDays() throws Exception {
		assertNull(cookInfo(null).getWork_day());
		assertNull(cookInfo("{}").getWork_day());
		assertNull(cookInfo("{\"" + day(1) + "\":[]}").getWork_day());
		CookResult bare = new CookResult().parseJson(new JSONObject("{\"id\":\"8\"}"));
		assertEquals(0, bare.getRecipe().size());
		assertEquals(0.0, Double.valueOf(bare.getStar()), 0);
	}

	@Test
	public void aNewPageReplacesTheCookList() throws Exception {
		Cook cook = new Cook();
		cook.parseJson(new JSONObject("{\"results\":[{\"id\":\"1\"},{\"id\":\"2\"}]}"));
		cook.parseJson(new JSONObject("{\"results\":[{\"id\":\"3\"}]}"));
		assertEquals(1, cook.getResults().size());
		Cook next = new Cook();
		next.parseJson(new JSONObject("{\"results\":[]}"));
		cook.getResults().addAll(next.getResults());
		assertEquals("3", cook.getResults().get(0).getId());
	}

	@Test
	public void dayLabelsCoverTheNextThreeDaysOnly() {
		CookAction action = new CookAction();
		assertEquals("今天", action.getTimeDay(day(0)));
		assertEquals("明天", action.getTimeDay(day(1)));
		assertEquals("后天", action.getTimeDay(day(2)));
		assertEquals("", action.getTimeDay(day(3)));
		assertEquals("", action.getTimeDay(day(-1)));
		assertEquals("", action.getTimeDay("明天"));
		assertEquals(day(3).substring(5).replace("-", "月") + "日 09:00",
				ComUtil.FormatCalenderTime4(day(3) + " 09:00"));
	}

	@Test
	public void aCookIsBookableOnlyInTheUsersCity() throws Exception {
		AppShareData.city_id = 1;
		CookResult cook = cookInfo(null);
		assertNull(new CookAction().isCookService(cook));
		AppShareData.city_id = 2;
		assertNotNull(new CookAction().isCookService(cook));
		AppShareData.city_id = 1;
	}

	@Test
	public void cityAndTagIndexesInTheServersSets() throws Exception {
		Set set = new Set();
		set.parseJson(new JSONObject("{\"city\":[{\"id\":1,\"name\":\"北京\",\"tel\":\"400-1\"},"
				+ "{\"id\":3,\"name\":\"上海\",\"tel\":\"400-3\"}],\"tag\":[{\"id\":\"2\",\"name\":"
				+ "\"川菜\"},{\"id\":\"5\",\"name\":\"粤菜\"}],\"area\":[{\"id\":\"9\",\"name\":\"朝阳\"}]}"));
		CookAction action = new CookAction();
		int index = action.getCityIndex("上海", set.getCity());
		assertEquals(3, set.getCity().get(index).getId());
		assertEquals("400-3", set.getCity().get(index).getTel());
		assertEquals(0, action.getCityIndex("广州", set.getCity()));
		// the tag popup puts 全部 first, so an unknown tag selects it
		assertEquals(1, action.getBreedIndex("粤菜", set.getTag()));
		assertEquals(-1, action.getBreedIndex(null, set.getTag()));
		assertEquals("9", set.getArea().get(0).getId());
	}
}
