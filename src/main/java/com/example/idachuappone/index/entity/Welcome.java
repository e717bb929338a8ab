/*
 * Builds the home-screen model from one JSON response. parseJson walks a fixed set of keys and,
 * for each key present, replaces the matching field with newly parsed children, each of which
 * reads its own sub-object through its own parseJson. An absent key leaves its field as it was, so
 * a reused instance can mix old and new data. Inside an array, an element that is not a JSON
 * object is logged and skipped, and the remaining elements are still read.
 */
package com.example.idachuappone.index.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页实体类
 */
public class Welcome implements Serializable {
	private List<Top> top;
	private List<Events> events;
	private String flash;
	private List<PersonExpands> expands;
	private First first;
	private List<Tags> tags;
	private List<Hot> hot;
	private Version version;
	private ShareContent share;
	private List<Packages> packages;
	private Awards awards;
	private CloseBespeak closeBespeak;
	/**
	 * Does nothing when obj is null. flash is the only field written on every non-null call; each
	 * other field changes only when its key exists. For example, parsing {"hot":[...]} after a
	 * full response replaces hot and flash but keeps the earlier top, events and the rest.
	 */
	public void parseJson(JSONObject obj) {
		if (obj != null) {
			//顶部数据用JSONArray
			if (obj.has("top")) {
				// optJSONArray returns null when "top" is present but not an array; the list then
				// stays empty. The other array blocks below behave the same way.
				JSONArray array = obj.optJSONArray("top");
				top = new ArrayList<Top>();
				for (int i = 0; array != null && i < array.length(); i++) {
					try {
						// getJSONObject throws for a non-object element, and the catch sits inside
						// the loop. So for [{..}, 5, {..}] the list ends with two items.
						JSONObject item = array.getJSONObject(i);
						Top topItem = new Top();
						// What gets stored is the value returned by parseJson, not necessarily
						// topItem itself; events, tags, hot and packages do the same.
						top.add(topItem.parseJson(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			//活动数据用JSONArray
			if (obj.has("events")) {
				JSONArray array = obj.optJSONArray("events");
				events = new ArrayList<Events>();
				for (int i = 0; array != null && i < array.length(); i++) {
					try {
						JSONObject item = array.getJSONObject(i);
						Events event = new Events();
						events.add(event.parseJson(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// optString does not throw. A missing key yields the library's fallback string instead
			// of null, so earlier content is overwritten.
			flash = obj.optString("flash");

			//扩展数据用JSONArray
			if (obj.has("expands")) {
				expands = new ArrayList<PersonExpands>();
				JSONArray array = obj.optJSONArray("expands");
				for (int i = 0; array != null && i < array.length(); i++) {
					try {
						JSONObject item = array.getJSONObject(i);
						PersonExpands expand = new PersonExpands();
						// Unlike the other arrays, parseJson's return value is ignored here, and
						// the filled expand instance itself is added.
						expand.parseJson(item);
						expands.add(expand);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			//用JSONObject
			if (obj.has("first")) {
				first = new First();
				// first is replaced by whatever parseJson returns. optJSONObject yields null when
				// the value is not an object, and that null is passed on as is.
				first = first.parseJson(obj.optJSONObject("first"));
			}

			//用JSONArray
			if (obj.has("tags")) {
				tags = new ArrayList<Tags>();
				JSONArray array = obj.optJSONArray("tags");
				for (int i = 0; array != null && i < array.length(); i++) {
					try {
						JSONObject item = array.getJSONObject(i);
						Tags tag = new Tags();
						tags.add(tag.parseJson(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			//用JSONArray
			if (obj.has("hot")) {
				hot = new ArrayList<Hot>();
				JSONArray array = obj.optJSONArray("hot");
				for (int i = 0; array != null && i < array.length(); i++) {
					try {
						JSONObject item = array.getJSONObject(i);
						Hot hots = new Hot();
						hot.add(hots.parseJson(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			//版本号
			if (obj.has("version")) {
				version = new Version();
				JSONObject versions = obj.optJSONObject("version");
				// Here, as with awards and closeBespeak, the new instance is kept and filled in
				// place; parseJson's return value is not used.
				version.parseJson(versions);
			}
			//用来分享
			if (obj.has("share")) {
				JSONObject shareObject = obj.optJSONObject("share");
				ShareContent shares = new ShareContent();
				// share takes parseJson's return value, as first does, rather than the shares
				// instance.
				share = shares.parseJson(shareObject);
			}

			if (obj.has("packages")) {
				JSONArray array = obj.optJSONArray("packages");
				packages = new ArrayList<Packages>();
				for (int i = 0; array != null && i < array.length(); i++) {
					try {
						JSONObject item = array.getJSONObject(i);
						Packages pkg = new Packages();
						packages.add(pkg.parseJson(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			//奖项
			if (obj.has("awards")) {
				awards = new Awards();
				JSONObject awardsObject = obj.optJSONObject("awards");
				awards.parseJson(awardsObject);
			}
			if (obj.has("close_bespeak")) {
				closeBespeak = new CloseBespeak();
				closeBespeak.parseJson(obj.optJSONObject("close_bespeak"));
			}
		}
	}

	public List<Events> getEvents() {
		return events;
	}

	public void setEvents(List<Events> events) {
		this.events = events;
	}

	public List<PersonExpands> getExpands() {
		return expands;
	}

	public void setExpands(List<PersonExpands> expands) {
		this.expands = expands;
	}

	public List<Tags> getTags() {
		return tags;
	}

	public void setTags(List<Tags> tags) {
		this.tags = tags;
	}

	public List<Hot> getHot() {
		return hot;
	}

	public void setHot(List<Hot> hot) {
		this.hot = hot;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public ShareContent getShare() {
		return share;
	}

	public void setShare(ShareContent share) {
		this.share = share;
	}

	public List<Packages> getPackages() {
		return packages;
	}

	public void setPackages(List<Packages> packages) {
		this.packages = packages;
	}

	public First getFirst() {
		return first;
	}

	public void setFirst(First first) {
		this.first = first;
	}

	public List<Top> getTop() {
		return top;
	}

	public void setTop(List<Top> top) {
		this.top = top;
	}

	public String getFlash() {
		return flash;
	}

	public void setFlash(String flash) {
		this.flash = flash;
	}

	public Awards getAwards() {
		return awards;
	}

	public void setAwards(Awards awards) {
		this.awards = awards;
	}

	public CloseBespeak getCloseBespeak() {
		return closeBespeak;
	}

	public void setCloseBespeak(CloseBespeak closeBespeak) {
		this.closeBespeak = closeBespeak;
	}
}
