/*
 * A cook-info JSON body is built around a work_day object whose keys are dates relative to today.
 * The body goes through NetUtil.unescapeUnicode and CookDto.getCookResult, and the test checks the
 * parsed fields and how the days are kept. It also checks the time label
 * ComUtil.FormatCalenderTime4 makes for today's first free hour.
 */
package com.example.idachuappone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.index.action.CookDto;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.NetUtil;

/** The cook answer's work days as the booking screens rest on them. */
@RunWith(RobolectricTestRunner.class)
public class CookEntityTest {
	private static String day(int plus) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so 31 December plus 1 gives 1 January of
		// the next year.
		c.add(Calendar.DAY_OF_YEAR, plus);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	private static CookResult cookInfo(String workDay) throws Exception {
		String body = "{\"code\":10000,\"data\":{\"id\":\"7\",\"name\":\"王师傅\",\"bespeak_num\":12,"
				+ "\"star\":4.5,\"comment_num\":3,\"city_id\":1,\"per_recipe_price\":\"15\","
				+ "\"tags\":[{\"id\":\"2\",\"name\":\"川菜\"}],"
				+ "\"recipe\":[{\"id\":\"31\",\"name\":\"宫保鸡丁\",\"img_small\":\"http:\\/\\/x\\/1.png\"}],"
				+ "\"packages\":[{\"id\":\"1\",\"name\":\"四菜\",\"price\":\"69\",\"recipe_num\":\"4\"}]"
				+ ",\"work_day\":" + workDay + "}}";
		return new CookDto().getCookResult(RuntimeEnvironment.getApplication(),
				NetUtil.unescapeUnicode(body));
	}

	@Test
	public void cookWithWorkDaysKeepsItsFreeDaysInDateOrder() throws Exception {
		// The keys are given out of order, as day 2, day 0, then day 1 with no hours. The result
		// is day 0 with ["11"] first, then day 2 with ["17","18"].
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
}
