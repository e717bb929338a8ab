package com.example.idachuappone.cook.action;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Set;
import com.example.idachuappone.cook.entity.Tags;
import com.example.idachuappone.utils.AppShareData;

/**
 * Rules about cooks, days and the filter sets.
 */
public class CookAction {
	private static final String[] DAYS = { "今天", "明天", "后天" };

	/**
	 * @param date "yyyy-MM-dd"
	 * @return 今天, 明天 or 后天 for the next three days, otherwise "" (never null)
	 */
	public String getTimeDay(String date) {
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			Calendar today = Calendar.getInstance();
			for (int i = 0; i < DAYS.length; i++) {
				if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
						&& today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
					// i counts days from today: a date two days ahead matches when i is 2 and
					// gives 后天. Calendar.add rolls the year, so the year and day-of-year test also
					// works across New Year.
					return DAYS[i];
				}
				today.add(Calendar.DAY_OF_YEAR, 1);
			}
		} catch (Exception e) {
			// not a date: no label
		}
		// A null or unparsable date also ends here.
		return "";
	}

	/**
	 * @return null when the cook serves the user's current city, otherwise the reason to show
	 */
	public String isCookService(CookResult cook) {
		// Only the city id is compared. The text is shown to the user as is.
		if (cook.getCity_id() != AppShareData.city_id) {
			return "本厨师与您不在同一个城市，请您预约其他厨师吧！";
		}
		return null;
	}

	/** @return the index of the city named cityName, 0 when none matches */
	public int getCityIndex(String cityName, List<Set.City> cities) {
		for (int i = 0; cities != null && i < cities.size(); i++) {
			if (cities.get(i).getName().equals(cityName)) {
				return i;
			}
		}
		// Falls back to the first city. getBreedIndex returns -1 instead, and a null list gives
		// the same fallback.
		return 0;
	}

	/** @return the index of the tag named breed, -1 when none matches */
	public int getBreedIndex(String breed, List<Tags> tags) {
		for (int i = 0; tags != null && i < tags.size(); i++) {
			if (tags.get(i).getName().equals(breed)) {
				return i;
			}
		}
		return -1;
	}
}
