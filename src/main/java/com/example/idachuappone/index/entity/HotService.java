/*
 * Parses one service entry from JSON into text fields, a list of WorkDay dates and a list of
 * HotServiceItem entries, all exposed through getters and setters. parseJson builds the dates from
 * the keys of the dates object and then orders them by the value ComUtil.getDateLong1 gives for
 * each date. Items are parsed one by one by HotServiceItem's own parseJson.
 */
package com.example.idachuappone.index.entity;

import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.utils.ComUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotService implements Serializable{

	private String id, name, slogan, head,description,from,to;
		
	private List<WorkDay> dates;
	
	private List<HotServiceItem> items;
	
	/**
	 * Fields whose key is missing keep their earlier values, and a null json leaves the object
	 * unchanged.
	 */
	public void parseJson(JSONObject json){
		
		if(json!=null){
			if (json.has("id")) {
				id = json.optString("id");
			}
			if (json.has("name")) {
				name = json.optString("name");
			}
			if (json.has("slogan")) {
				slogan = json.optString("slogan");
			}
			if (json.has("head")) {
				head = json.optString("head");
			}
			if (json.has("description")) {
				description = json.optString("description");
			}
			// Each key becomes a WorkDay's date, and its value's string form loses its first and
			// last character before WorkDay parses it. A value shorter than two characters throws
			// StringIndexOutOfBoundsException, which the JSONException catch does not stop.
			if (json.has("dates")&&json.optJSONObject("dates")!=null) {
				Iterator<String> iterator = json.optJSONObject("dates").keys();
		        dates =new ArrayList<WorkDay>();
		        while (iterator.hasNext()) {
		            String key = iterator.next();
		            try {
		            	String dayValue = json.optJSONObject("dates").getString(key);
						WorkDay workDay = new WorkDay(key);
						workDay.parseJson(dayValue.substring(1, dayValue.length()-1));
						dates.add(workDay);
		            } catch (JSONException e) {
					e.printStackTrace();
		            }
		        }
		        // sort the work days by date, earliest first
		        for (int x = 0; x< dates.size() - 1; x++) {
					for (int y = 0; y < dates.size() - x - 1; y++) {

						if (ComUtil.getDateLong1(dates.get(y).getDate()) > ComUtil
								.getDateLong1(dates.get(y + 1).getDate())) {
							WorkDay item = dates.get(y);
							dates.set(y, dates.get(y + 1));
							dates.set(y + 1, item);
						}

					}
				}
		        
			}
			if (json.has("items")) {
				List<HotServiceItem> list = new ArrayList<HotServiceItem>();
				JSONArray jsonArray = json.optJSONArray("items");
				// If "items" is present but not an array, optJSONArray returns null and the list
				// stays empty.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					HotServiceItem hotServiceItem =new HotServiceItem();
					// A non-object element gives null from optJSONObject, and that null is passed
					// to HotServiceItem.parseJson as is.
					list.add(hotServiceItem.parseJson(jsonArray.optJSONObject(i)));
				}
				items = list;
			}
			if (json.has("from")) {
				from = json.optString("from");
			}
			if (json.has("to")) {
				to = json.optString("to");
			}
		}		
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSlogan() {
		return slogan;
	}
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<WorkDay> getDates() {
		return dates;
	}
	public void setDates(List<WorkDay> dates) {
		this.dates = dates;
	}
	public List<HotServiceItem> getItems() {
		return items;
	}
	public void setItems(List<HotServiceItem> items) {
		this.items = items;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	
	
	
	
}
