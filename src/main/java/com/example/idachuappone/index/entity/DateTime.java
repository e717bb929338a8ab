package com.example.idachuappone.index.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 可选的一天: yearnum "yyyy", year "MM月dd日", day a label such as 今天 (may be empty), list the
 * hours "HH" that can be chosen.
 */
public class DateTime implements Serializable {
	private String yearnum, year, day;
	/**
	 * Every field is null until its setter is called.
	 */
	private List<String> list;

	public String getYearnum() {
		return yearnum;
	}

	public void setYearnum(String yearnum) {
		this.yearnum = yearnum;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<String> getList() {
		return list;
	}

	/**
	 * The list is stored as given, so later changes to the caller's list show here.
	 */
	public void setList(List<String> list) {
		this.list = list;
	}
}
