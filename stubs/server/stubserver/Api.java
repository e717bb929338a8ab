/* Part of the stand-in for the app's backend (see StubServer): its state, seeded from data.json, and its endpoints. */
package stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The state and the endpoints of the backend stand-in. Everything lives in plain maps, seeded from
 * data.json; every answer is worked out from that state and from what earlier calls stored.
 */
@SuppressWarnings("unchecked")
final class Api {
	/**
	 * Prefix for the absolute links this class hands out: the Alipay notify URL in gateway answers
	 * and the comment view URL returned by comment.
	 */
	static final String HOST = "http://www.homechef.example/";

	/** A refused call: {"code":code,"error":message}. */
	static final class Refuse extends RuntimeException {
		/**
		 * The code put in the refusal answer; the shown handlers use 401 when no one is signed in
		 * and 300 for every other refusal.
		 */
		final int code;

		Refuse(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A complete top-level answer (for the calls that put fields beside "data"). */
	static final class Top extends LinkedHashMap<String, Object> {
	}

	/**
	 * The parsed data.json; it is changed in place, since the constructor replaces each cook's
	 * comment tuples and comment inserts new comments into a cook's list.
	 */
	final Map<String, Object> seed;
	/**
	 * Base URL that every image link is built on, e.g. img + "recipe/3_s.png".
	 */
	final String img;
	/**
	 * Users keyed by phone number, kept in insertion order; newUser replaces any entry with the
	 * same phone.
	 */
	final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	/**
	 * Sign-in token to phone; tokens are never removed, so one phone can hold several working
	 * tokens.
	 */
	final Map<String, String> auths = new HashMap<String, String>();
	/**
	 * Phone to its latest verification code; a new sendCode replaces the old code and a successful
	 * checkCode removes it.
	 */
	final Map<String, String> codes = new HashMap<String, String>();
	/**
	 * Orders by id in creation order, which orderList reverses to show the newest first.
	 */
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/**
	 * Every accepted feedback entry, appended in arrival order.
	 */
	final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final SecureRandom rnd = new SecureRandom();
	/**
	 * One counter shared by users, addresses, coupons, balance logs, orders, feedback, uploads and
	 * new comments, so no two of these get the same number.
	 */
	private int nextId = 1000;

	Api(Map<String, Object> seed) {
		this.seed = seed;
		img = s(seed, "img");
		int cid = 1;
		for (Map<String, Object> cook : list(seed, "cooks")) {
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			// Each seed comment is a positional list: name, degree, star, content, days ago, image
			// count; e.g. a days-ago value of 3 gives a dateline three days back at 19:30:00.
			for (Object o : (List<Object>) cook.get("comments")) {
				List<Object> t = (List<Object>) o;
				// Seed comments are numbered c1, c2, ... across all cooks, apart from nextId,
				// which comment later uses for new ids.
				String id = "c" + (cid++);
				List<Object> imgs = new ArrayList<Object>();
				// The sixth value is the image count; with 2, comment c3 gets img +
				// "comment/c3/1.png" and ".../2.png".
				for (int k = 1; k <= ((Number) t.get(5)).intValue(); k++) {
					imgs.add(img + "comment/" + id + "/" + k + ".png");
				}
				comments.add(m("id", id, "name", t.get(0), "degree", t.get(1), "star", t.get(2), "content", t.get(3),
						"dateline", day(-((Number) t.get(4)).intValue()) + " 19:30:00", "imgs", imgs));
			}
			cook.put("comments", comments);
		}
		for (Map<String, Object> u : list(seed, "users")) {
			// Seed users go through newUser so they get the same empty lists and a fresh uid, then
			// their seeded degree and balance overwrite the defaults.
			Map<String, Object> user = newUser(s(u, "phone"));
			user.put("degree", u.get("degree"));
			user.put("has_degree_1", u.get("has_degree_1"));
			user.put("balance", d(u, "balance"));
			for (Map<String, Object> a : list(u, "addresses")) {
				// Each seeded address is geocoded with city 1 preferred; with no matching place
				// its lng and lat stay empty strings.
				Map<String, Object> p = place(s(a, "community"), 1);
				list(user, "addresses").add(m("id", String.valueOf(nextId++), "name", a.get("name"), "phone", a.get("phone"),
						"area", a.get("area"), "community", a.get("community"), "door_number", a.get("door_number"),
						"lng", p == null ? "" : s(p, "lng"), "lat", p == null ? "" : s(p, "lat")));
			}
		}
	}

	// ---------------------------------------------------------------- routing

	/** Answers /api/...: the path without "/api/", numeric segments are the arguments. */
	synchronized Object call(String path, StubServer.Req r) {
		List<String> args = new ArrayList<String>();
		StringBuilder key = new StringBuilder();
		for (String seg : path.split("/")) {
			if (seg.length() == 0) {
				continue;
			}
			if (key.length() > 0) {
				key.append('/');
			}
			if (seg.matches("\\d+")) {
				args.add(seg);
				key.append('*');
			} else {
				key.append(seg);
			}
		}
		// Only the first numeric segment is passed on to the handlers.
		String a = args.isEmpty() ? null : args.get(0);
		// An unknown city id becomes the first seed city's id through city, so every handler below
		// gets a city that exists.
		r.city = n(city(r.city), "id");
		switch (key.toString()) {
		case "user/send_code":
		case "user/call_code": return sendCode(r);
		case "user/check_code": return checkCode(r);
		// user(r) refuses with 401 when the request carries no known token, so every route that
		// calls it needs a signed-in user.
		case "user/info": return userJson(user(r), true);
		case "user/balance/total": return money2(d(user(r), "balance"));
		case "user/balance/log": return results(newestFirst(list(user(r), "logs")));
		case "user/member/list": return members();
		case "user/recharge/*/alipay": return recharge(user(r), a, "alipay");
		case "user/recharge/*/weixin": return recharge(user(r), a, "weixin");
		case "user/address/add": return addressAdd(user(r), r);
		case "user/address/edit": return addressEdit(user(r), r);
		case "user/address/delete": return addressDelete(user(r), r.param("id"));
		case "user/address/default": return addressDefault(user(r), r.param("id"));
		case "user/address/info/*": return address(user(r), a);
		case "coupon/my/valid": return coupons(user(r), 1);
		case "coupon/my/used": return coupons(user(r), 3);
		case "coupon/my/expired": return coupons(user(r), 4);
		case "coupon/code/exchange": return exchange(user(r), r);
		case "bespeak/coupon/valid/*": return couponsFor(order(user(r), a));
		case "bespeak/save": return save(user(r), r);
		case "bespeak/my/all": return orderList(user(r), 0);
		case "bespeak/my/waiting_pay": return orderList(user(r), 5);
		case "bespeak/my/waiting_comment": return orderList(user(r), 3);
		case "bespeak/view/*": return orderJson(order(user(r), a));
		// Returns the order's live timeline list, advanced first by order.
		case "bespeak/timeline/*": return order(user(r), a).get("timeline");
		case "bespeak/refund_log/*": return order(user(r), a).get("refund_log");
		case "bespeak/pay/set_type": return setType(user(r), r);
		case "bespeak/pay/balance": return payBalance(user(r), r);
		case "bespeak/pay/prepay/alipay/*": return prepay(user(r), a, "alipay", r);
		case "bespeak/pay/prepay/weixin/*": return prepay(user(r), a, "weixin", r);
		case "bespeak/cancel": return cancel(user(r), r.param("id"));
		case "bespeak/finish": return finish(user(r), r.param("id"));
		case "bespeak/comment": return comment(user(r), r);
		case "bespeak/comment/shared": return shared(user(r), r.param("id"));
		case "welcome": return welcome(r.city);
		case "welcome/sets": return sets(r.city);
		case "welcome/common": return m("notice", city(r.city).get("notice"));
		case "welcome/flash": return seed.get("flash");
		case "feature/all": return features(r.city);
		case "feature/info/*": return featureJson(find(list(seed, "features"), a, "没有找到该专题"));
		case "party/info/*": return partyJson(find(list(seed, "parties"), a, "没有找到该活动"));
		case "party/item/info/*": return itemJson(item(a));
		case "kitchener/search": return search(r);
		case "kitchener/info/*": return cookJson(cook(a), optUser(r), null);
		case "kitchener/comment/*": return page(commentsJson(cook(a)), r);
		case "kitchener/tags": return tags(null);
		case "favorite/kitchener/add": return favorite(user(r), r.param("id"), true);
		case "favorite/kitchener/delete": return favorite(user(r), r.param("id"), false);
		case "favorite/kitchener/list": return favorites(user(r), r);
		case "common/bespeak": return discount();
		case "common/comment": return idea(r);
		case "common/upload": return upload(user(r), r);
		// An unknown route yields null instead of a refusal; what that becomes is up to the
		// caller.
		default: return null;
		}
	}

	// ---------------------------------------------------------------- users and sign-in

	private Map<String, Object> newUser(String phone) {
		// A new user starts at degree 0 with no balance and empty lists; the uid consumes one id
		// from nextId.
		Map<String, Object> u = m("uid", String.valueOf(nextId++), "phone", phone, "degree", 0, "has_degree_1", 0,
				"balance", 0.0, "addresses", new ArrayList<Object>(), "favorites", new ArrayList<Object>(),
				"coupons", new ArrayList<Object>(), "logs", new ArrayList<Object>(), "codes",
				new ArrayList<Object>());
		users.put(phone, u);
		return u;
	}

	private Map<String, Object> optUser(StubServer.Req r) {
		// No token, or a token that auths does not know, means no user, not a refusal.
		String phone = r.auth == null ? null : auths.get(r.auth);
		return phone == null ? null : users.get(phone);
	}

	private Map<String, Object> user(StubServer.Req r) {
		Map<String, Object> u = optUser(r);
		if (u == null) {
			throw new Refuse(401, "请先登录");
		}
		return u;
	}

	private Object sendCode(StubServer.Req r) {
		String phone = r.param("phone");
		// Only eleven digits beginning with 1 pass; the same rule is used for address phones.
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new Refuse(300, "手机号格式不正确");
		}
		// A four-digit code from 1000 to 9999; it is printed and also returned as "verifycode"
		// beside data, so the caller can read it from the answer.
		String code = String.valueOf(1000 + rnd.nextInt(9000));
		codes.put(phone, code);
		System.out.println("[stub-server] verify code for " + phone + ": " + code);
		Top t = new Top();
		t.put("code", 10000);
		t.put("data", m("phone", phone));
		t.put("verifycode", code);
		return t;
	}

	private Object checkCode(StubServer.Req r) {
		String phone = r.param("phone");
		String code = r.param("code");
		// A wrong code leaves the stored one in place, so the user can try again; only a match is
		// accepted.
		if (phone == null || code == null || !code.equals(codes.get(phone))) {
			throw new Refuse(300, "验证码错误");
		}
		// Removing the code makes it single-use.
		codes.remove(phone);
		Map<String, Object> u = users.get(phone);
		if (u == null) {
			u = newUser(phone);
		}
		// Sixteen random bytes give a 32-character lowercase hex token.
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		String auth = hex(b);
		auths.put(auth, phone);
		// The sign-in answer uses the short user form, without balance and addresses.
		return m("auth", auth, "user", userJson(u, false));
	}

	private Map<String, Object> userJson(Map<String, Object> u, boolean full) {
		Map<String, Object> j = m("uid", u.get("uid"), "phone", u.get("phone"), "degree", u.get("degree"), "has_degree_1",
				u.get("has_degree_1"));
		// Only user/info asks for the full form; the balance is a two-decimal string such as
		// "120.00".
		if (full) {
			j.put("balance", money2(d(u, "balance")));
			j.put("addresses", u.get("addresses"));
		}
		return j;
	}

	private void log(Map<String, Object> u, String type, double money, String title) {
		// Logs are appended, so the oldest is first; user/balance/log reverses them.
		list(u, "logs").add(m("id", String.valueOf(nextId++), "type", type, "money", money2(money), "title", title,
				"dateline", now()));
	}

	// ---------------------------------------------------------------- member cards

	private List<Object> members() {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> lv : list(seed, "members")) {
			// Copies the seed level so the image links added below are not written into the seed.
			Map<String, Object> j = new LinkedHashMap<String, Object>(lv);
			j.put("banner", img + "member/banner" + s(lv, "degree") + ".png");
			j.put("img3", img + "member/card" + s(lv, "degree") + ".png");
			l.add(j);
		}
		return l;
	}

	private Object recharge(Map<String, Object> u, String level, String channel) {
		Map<String, Object> lv = null;
		for (Map<String, Object> x : list(seed, "members")) {
			// If several levels share a degree, the last one in the seed wins.
			if (s(x, "degree").equals(level)) {
				lv = x;
			}
		}
		if (lv == null) {
			throw new Refuse(300, "会员卡不存在");
		}
		// The level-1 card is refused once has_degree_1 is 1 for this user.
		if ("1".equals(level) && n(u, "has_degree_1") == 1) {
			throw new Refuse(300, "体验会员只能购买一次");
		}
		// Trade number such as "M1003-2-" plus the current milliseconds: user, level, time.
		String trade = "M" + u.get("uid") + "-" + level + "-" + System.currentTimeMillis();
		// Replaces any earlier pending recharge of this user; the balance and degree are not
		// changed here.
		u.put("pending_recharge", m("degree", level, "amount", d(lv, "price"), "channel", channel, "trade_no", trade));
		return gateway(channel, trade, s(lv, "name"), d(lv, "price"));
	}

	/** What a payment gateway answers for a new trade: nothing is paid until it calls back. */
	private Object gateway(String channel, String trade, String subject, double amount) {
		// Alipay gets a plain order string of quoted key="value" pairs joined by &; every other
		// channel gets the WeChat-style Top answer below.
		if (channel.equals("alipay")) {
			return "partner=\"2088000000000000\"&seller_id=\"pay@homechef.example\"&out_trade_no=\"" + trade
					+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money2(amount)
					+ "\"&notify_url=\"" + HOST + "api/notify/alipay\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		}
		byte[] b = new byte[8];
		rnd.nextBytes(b);
		// Prepay id is "wx", 16 hex digits of random bytes and the current milliseconds in hex;
		// the nonce reuses the first 12 of those hex digits.
		String prepay = "wx" + hex(b) + Long.toHexString(System.currentTimeMillis());
		String nonce = hex(b).substring(0, 12);
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String sign;
		try {
			// MD5 over the fields in fixed order plus key "stub", in uppercase hex; the same
			// fields go back in data.
			sign = hex(MessageDigest.getInstance("MD5").digest(("noncestr=" + nonce + "&package=Sign=WXPay&prepayid="
					+ prepay + "&timestamp=" + ts + "&total_fee=" + money2(amount) + "&key=stub").getBytes("UTF-8")))
					.toUpperCase();
		} catch (Exception e) {
			// Every Java platform must offer MD5 and UTF-8, so this only turns the checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		}
		Top t = new Top();
		t.put("code", 10000);
		t.put("data", m("prepayid", prepay, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay", "sign", sign,
				"out_trade_no", trade, "total_fee", money2(amount)));
		t.put("errcode", 0);
		t.put("errmsg", "ok");
		return t;
	}

	// ---------------------------------------------------------------- addresses and the geocoder

	private Map<String, Object> address(Map<String, Object> u, String id) {
		// Searches only this user's addresses, so an id from another user is refused like a
		// missing one.
		for (Map<String, Object> a : list(u, "addresses")) {
			if (s(a, "id").equals(id)) {
				return a;
			}
		}
		throw new Refuse(300, "地址不存在");
	}

	private Object addressAdd(Map<String, Object> u, StubServer.Req r) {
		// The id is read from nextId but the counter moves only after fillAddress passes, so a
		// refused add uses no id.
		Map<String, Object> a = m("id", String.valueOf(nextId), "name", "", "phone", "", "area", "", "community", "",
				"door_number", "", "lng", "", "lat", "");
		fillAddress(a, r);
		nextId++;
		list(u, "addresses").add(a);
		return a;
	}

	private Object addressEdit(Map<String, Object> u, StubServer.Req r) {
		Map<String, Object> a = address(u, r.param("id"));
		// Fills a copy and copies it back only if every check passes, so a refused edit leaves the
		// stored address as it was.
		Map<String, Object> copy = new LinkedHashMap<String, Object>(a);
		fillAddress(copy, r);
		a.putAll(copy);
		return a;
	}

	private void fillAddress(Map<String, Object> a, StubServer.Req r) {
		// A missing or blank parameter keeps the current value; given values are stored trimmed.
		for (String k : new String[] { "name", "phone", "area", "community", "door_number", "lng", "lat" }) {
			String v = r.param(k);
			if (v != null && v.trim().length() > 0) {
				a.put(k, v.trim());
			}
		}
		// The checks run on the merged address, so an edit may leave out fields the address
		// already has.
		if (s(a, "community").length() == 0 || s(a, "door_number").length() == 0) {
			throw new Refuse(300, "请填写完整的地址");
		}
		if (s(a, "name").length() == 0 || !s(a, "phone").matches("1\\d{10}")) {
			throw new Refuse(300, "请填写联系人和正确的手机号");
		}
		// Coordinates are looked up only when the request sends no lng, even on edit; a community
		// matching no place gets the request city's centre.
		if (r.param("lng") == null || r.param("lng").length() == 0) {
			Map<String, Object> p = place(s(a, "community"), r.city);
			a.put("lng", p == null ? s(city(r.city), "lng") : s(p, "lng"));
			a.put("lat", p == null ? s(city(r.city), "lat") : s(p, "lat"));
			// The place's area is used only when the request gave none.
			if (p != null && (r.param("area") == null || r.param("area").length() == 0)) {
				a.put("area", p.get("area"));
			}
		}
	}

	private Object addressDelete(Map<String, Object> u, String id) {
		// address refuses an unknown id, so a delete of an id the user lacks fails instead of
		// doing nothing.
		list(u, "addresses").remove(address(u, id));
		return m("id", id);
	}

	/**
	 * The first address in the list is the default, so making one default moves it to the front.
	 */
	private Object addressDefault(Map<String, Object> u, String id) {
		Map<String, Object> a = address(u, id);
		list(u, "addresses").remove(a);
		list(u, "addresses").add(0, a);
		return a;
	}

	/** The seed place (or area, or city) an address names, preferring the given city. */
	private Map<String, Object> place(String address, final int cityId) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>(list(seed, "cities"));
		// Moves the preferred city to the front; Collections.sort is stable, so the others keep
		// their seed order.
		Collections.sort(cities, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return (n(y, "id") == cityId ? 1 : 0) - (n(x, "id") == cityId ? 1 : 0);
			}
		});
		// Pass 0 matches place names, pass 1 area names, pass 2 city names; each pass scans every
		// city, so a place in another city beats an area in the preferred one.
		for (int pass = 0; pass < 3; pass++) {
			for (Map<String, Object> c : cities) {
				for (Object o : (List<Object>) c.get("places")) {
					// A seed place is [name, area id, lng, lat].
					List<Object> p = (List<Object>) o;
					String name = (String) (pass == 1 ? areaName(c, (String) p.get(1)) : p.get(0));
					// Matches either way: the address contains the name, or the name contains the
					// trimmed address, so a short query can find a longer place name.
					if (pass < 2 && (address.contains(name) || name.contains(address.trim()))) {
						return m("name", p.get(0), "area", areaName(c, (String) p.get(1)), "lng", p.get(2), "lat", p.get(3),
								"level", pass == 0 ? "商务大厦" : "区县");
					}
				}
				if (pass == 2 && address.contains(s(c, "name"))) {
					// A city-level match has no area and the city's centre as its location.
					return m("name", c.get("name"), "area", "", "lng", c.get("lng"), "lat", c.get("lat"), "level", "城市");
				}
			}
		}
		return null;
	}

	private static String areaName(Map<String, Object> c, String id) {
		// Areas are [id, name] pairs; an unknown id gives "".
		for (Object o : (List<Object>) c.get("areas")) {
			if (((List<Object>) o).get(0).equals(id)) {
				return (String) ((List<Object>) o).get(1);
			}
		}
		return "";
	}

	/** The geocoder's answer for ?address=... (Baidu's v2 shape). */
	Map<String, Object> geocode(StubServer.Req r) {
		// r.city only sets the preferred city here; an id matching no city just means no
		// preference.
		Map<String, Object> p = place(r.param("address"), r.city);
		if (p == null) {
			// No match gives status 1 and an empty results list, with no result.
			return m("status", 1, "msg", "Internal Service Error:无相关结果", "results", new ArrayList<Object>());
		}
		return m("status", 0, "result", m("location", m("lng", p.get("lng"), "lat", p.get("lat")), "precise", 1,
				"confidence", 80, "level", p.get("level")));
	}

	// ---------------------------------------------------------------- coupons

	private Map<String, Object> grant(Map<String, Object> u, Map<String, Object> tpl, String code) {
		// A fixed "until" date wins; otherwise the coupon lasts days days counting today, e.g.
		// days 7 gives today plus six more days.
		String to = tpl.containsKey("until") ? s(tpl, "until") : day(n(tpl, "days") - 1);
		// Status 1 means valid; order holds the id of the order it is attached to.
		Map<String, Object> c = m("id", String.valueOf(nextId++), "status", 1, "from", day(0), "to", to, "code", code,
				"order", null, "tpl", tpl);
		list(u, "coupons").add(c);
		return c;
	}

	/** The coupon's status now: a valid one past its last day has expired. */
	private int status(Map<String, Object> c) {
		// yyyy-MM-dd strings sort like dates, so a plain string compare finds past days; the
		// change to 4 is stored. Coupons held by an order (2) or used (3) never expire here.
		if (n(c, "status") == 1 && s(c, "to").compareTo(day(0)) < 0) {
			c.put("status", 4);
		}
		return n(c, "status");
	}

	Map<String, Object> couponJson(Map<String, Object> c) {
		Map<String, Object> tpl = (Map<String, Object>) c.get("tpl");
		// The inner "coupon" id is the exchange code the coupon came from (or "share"), not the
		// coupon's own id.
		return m("id", c.get("id"), "status", String.valueOf(status(c)), "from", c.get("from"), "to", c.get("to"),
				"discount", tpl.get("discount"), "coupon", m("id", c.get("code"), "name", tpl.get("name"), "discount",
						tpl.get("discount"), "description", tpl.get("description"), "min", tpl.get("min")));
	}

	private Object coupons(Map<String, Object> u, int st) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> c : newestFirst(list(u, "coupons"))) {
			int cs = status(c);
			// The used list also shows coupons held by an unpaid order.
			if (cs == st || (st == 3 && cs == 2)) {
				l.add(couponJson(c));
			}
		}
		// total is a string here, while results gives it as a number.
		return m("total", String.valueOf(l.size()), "results", l);
	}

	private Object exchange(Map<String, Object> u, StubServer.Req r) {
		// Codes are trimmed and upper-cased, so case and spaces in the input do not matter.
		String code = r.param("code") == null ? "" : r.param("code").trim().toUpperCase();
		Map<String, Object> tpl = (Map<String, Object>) ((Map<String, Object>) seed.get("codes")).get(code);
		if (tpl == null) {
			throw new Refuse(300, "优惠码不存在");
		}
		if (tpl.containsKey("until") && s(tpl, "until").compareTo(day(0)) < 0) {
			throw new Refuse(300, "优惠码已过期");
		}
		// Each code can be redeemed once per user; the user's codes list records it.
		if (list(u, "codes").contains(code)) {
			throw new Refuse(300, "您已兑换过该优惠码");
		}
		((List<Object>) u.get("codes")).add(code);
		return couponJson(grant(u, tpl, code));
	}

	private Object couponsFor(Map<String, Object> o) {
		List<Object> l = new ArrayList<Object>();
		// Reads the coupons of the order's owner, newest first.
		for (Map<String, Object> c : newestFirst(list(users.get(s(o, "user")), "coupons"))) {
			if (usable(c, o)) {
				l.add(couponJson(c));
			}
		}
		return m("total", String.valueOf(l.size()), "results", l);
	}

	private boolean usable(Map<String, Object> c, Map<String, Object> o) {
		int st = status(c);
		// A coupon fits when it is valid or already held by this order, and the order's price
		// before coupons reaches its minimum.
		return (st == 1 || (st == 2 && s(o, "id").equals(c.get("order"))))
				&& d((Map<String, Object>) c.get("tpl"), "min") <= base(o);
	}

	// ---------------------------------------------------------------- cooks

	private Map<String, Object> cook(String id) {
		return find(list(seed, "cooks"), id, "厨师不存在");
	}

	/**
	 * Ids are compared as strings, so numeric seed ids match the path's digit strings.
	 */
	private Map<String, Object> find(List<Map<String, Object>> l, String id, String missing) {
		for (Map<String, Object> x : l) {
			if (s(x, "id").equals(id)) {
				return x;
			}
		}
		throw new Refuse(300, missing);
	}

	private List<Object> tags(List<Object> ids) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : (List<Object>) seed.get("tags")) {
			List<Object> t = (List<Object>) o;
			// A null list returns every seed tag; tags are [id, name, icon].
			if (ids == null || ids.contains(t.get(0))) {
				l.add(m("id", t.get(0), "name", t.get(1), "icon", t.get(2)));
			}
		}
		return l;
	}

	private List<Object> packages(Map<String, Object> cook) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> p : list(seed, "packages")) {
			// Without a cook the seed packages are returned as they are; with a cook only packages
			// that include dishes are shown, as copies priced with the cook's surcharge.
			if (cook == null) {
				l.add(p);
			} else if (n(p, "recipe_num") > 0) {
				Map<String, Object> q = new LinkedHashMap<String, Object>(p);
				// E.g. price 298 and add 50 give "348"; both values are truncated to whole numbers
				// by n.
				q.put("price", String.valueOf(n(p, "price") + n(cook, "add")));
				l.add(q);
			}
		}
		return l;
	}

	private Map<String, Object> recipe(int id) {
		// Recipe ids start at 1 and index the seed's recipes list.
		return m("id", String.valueOf(id), "name", ((List<Object>) seed.get("recipes")).get(id - 1), "img",
				img + "recipe/" + id + ".png", "img_small", img + "recipe/" + id + "_s.png");
	}

	private int booked(Map<String, Object> cook) {
		int n = n(cook, "bespeak");
		for (Map<String, Object> o : orders.values()) {
			// Adds every order for this cook that is neither cancelled (4) nor awaiting payment
			// (5) to the seeded count.
			if (s(cook, "id").equals(o.get("cook")) && n(o, "status") != 4 && n(o, "status") != 5) {
				n++;
			}
		}
		return n;
	}

	/** The cook's free hours for the next seven days: his work days less the hours already booked. */
	private Map<String, Object> freeDays(Map<String, Object> cook) {
		Map<String, Object> days = new LinkedHashMap<String, Object>();
		for (int k = 0; k < 7; k++) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.DATE, k);
			// Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Sunday gives
			// (1+5)%7+1 = 7, Monday gives (2+5)%7+1 = 1.
			int iso = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			if (!((List<Object>) cook.get("week")).contains(iso)) {
				continue;
			}
			List<Object> hours = hours((List<Object>) cook.get("hours"), k);
			for (Map<String, Object> o : orders.values()) {
				// Any non-cancelled order, including one awaiting payment, takes its hour; the
				// order date is "yyyy-MM-dd HH:mm:ss", so characters 11 to 13 are the hour, e.g.
				// "18".
				if (s(cook, "id").equals(o.get("cook")) && n(o, "status") != 4 && s(o, "date").startsWith(day(k))) {
					hours.remove(s(o, "date").substring(11, 13));
				}
			}
			// Days with no hour left are left out.
			if (!hours.isEmpty()) {
				days.put(day(k), hours);
			}
		}
		return days;
	}

	/** The given hours on the day k days from today; today only those at least two hours ahead. */
	private List<Object> hours(List<Object> all, int k) {
		List<Object> l = new ArrayList<Object>();
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (Object o : all) {
			// Today keeps only hours above the current one plus one: at 15:40 hour 16 is dropped
			// and 17 kept; later days keep all hours.
			if (k > 0 || Integer.parseInt((String) o) > h + 1) {
				l.add(o);
			}
		}
		return l;
	}

	private Map<String, Object> cookJson(Map<String, Object> cook, Map<String, Object> u, double[] from) {
		List<Map<String, Object>> comments = list(cook, "comments");
		// Average of the comment stars shown with one decimal, "5.0" with no comments; stars 5, 4,
		// 4 give "4.3".
		double star = 0;
		for (Map<String, Object> c : comments) {
			star += d(c, "star");
		}
		List<Object> recipes = new ArrayList<Object>();
		for (Object id : (List<Object>) cook.get("recipes")) {
			recipes.add(recipe(((Number) id).intValue()));
		}
		Map<String, Object> free = freeDays(cook);
		String id = s(cook, "id");
		Map<String, Object> j = m("id", id, "name", cook.get("name"), "head", img + "cook/" + id + ".png", "head_small",
				img + "cook/" + id + "_s.png", "is_favorite", u != null && list(u, "favorites").contains(id) ? 1 : 0,
				"service_for", cook.get("service_for"), "bespeak_num", String.valueOf(booked(cook)), "star",
				comments.isEmpty() ? "5.0" : String.format(Locale.US, "%.1f", star / comments.size()), "comment_num",
				comments.size(), "city_id", cook.get("city"), "area_id", cook.get("area"), "lng", s(cook, "lng"), "lat",
				s(cook, "lat"), "per_recipe_price", s((Map<String, Object>) seed.get("quick"), "per_recipe_price"),
				"tags", tags((List<Object>) cook.get("tags")), "recipe", recipes);
		// Distance is added only when search has a caller location.
		if (from != null) {
			j.put("distance", distance(from, cook));
		}
		j.put("packages", packages(cook));
		// No free day at all gives work_day null instead of an empty map.
		j.put("work_day", free.isEmpty() ? null : free);
		return j;
	}

	private static int distance(double[] from, Map<String, Object> cook) {
		// Haversine distance on a sphere of radius 6378137 m, with from as {lng, lat}; two points
		// 0.01 degrees of latitude apart give about 1113 m.
		double r = Math.PI / 180, la1 = from[1] * r, la2 = d(cook, "lat") * r;
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((d(cook, "lng") - from[0]) * r / 2), 2);
		return (int) Math.round(2 * 6378137 * Math.asin(Math.sqrt(h)));
	}

	/** Cooks of the cookie's city, filtered by tag, area and word, sorted, ten a page. */
	private Object search(StubServer.Req r) {
		double[] from = null;
		String loc = r.param("location");
		// location must be "lng,lat"; any other form leaves distance out and the sort falls back
		// to id.
		if (loc != null && loc.matches("-?[\\d.]+,-?[\\d.]+")) {
			String[] p = loc.split(",");
			from = new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
		}
		String tag = r.param("tag_id"), area = r.param("area_id"), word = r.param("word");
		String tagName = r.param("tag");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		Map<String, Object> u = optUser(r);
		for (Map<String, Object> cook : list(seed, "cooks")) {
			// Only cooks of the request's city; tag_id and area_id, when given, must match
			// exactly.
			if (n(cook, "city") != r.city || (tag != null && tag.length() > 0 && !list(cook, "tags").contains(tag))
					|| (area != null && area.length() > 0 && !area.equals(cook.get("area")))) {
				continue;
			}
			// The full cook answer is built for each candidate before the word filter, since the
			// filter reads its tags and recipes.
			Map<String, Object> j = cookJson(cook, u, from);
			StringBuilder tagText = new StringBuilder(), text = new StringBuilder(j.get("name") + " " + j.get("service_for"));
			for (Map<String, Object> t : list(j, "tags")) {
				tagText.append(' ').append(t.get("name"));
			}
			for (Map<String, Object> t : list(j, "recipe")) {
				text.append(' ').append(t.get("name"));
			}
			// word is searched in name, service_for, tag names and recipe names; tag only in the
			// tag names.
			if ((word != null && word.length() > 0 && !(text.toString() + tagText).contains(word))
					|| (tagName != null && tagName.length() > 0 && !tagText.toString().contains(tagName))) {
				continue;
			}
			found.add(j);
		}
		final String order = r.param("order") == null ? "" : r.param("order");
		final boolean near = from != null;
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Order 3 puts cooks with comments first, then higher stars; order 4 puts more
				// bookings first; ties, and other orders, go by distance when a location was
				// given, else by id.
				if (order.equals("3") && (n(a, "comment_num") == 0) != (n(b, "comment_num") == 0)) {
					return n(a, "comment_num") == 0 ? 1 : -1;
				}
				if (order.equals("3") && !s(a, "star").equals(s(b, "star"))) {
					return Double.compare(d(b, "star"), d(a, "star"));
				}
				if (order.equals("4") && n(a, "bespeak_num") != n(b, "bespeak_num")) {
					return n(b, "bespeak_num") - n(a, "bespeak_num");
				}
				return near ? n(a, "distance") - n(b, "distance") : n(a, "id") - n(b, "id");
			}
		});
		return page(new ArrayList<Object>(found), r);
	}

	private List<Object> commentsJson(Map<String, Object> cook) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> c : list(cook, "comments")) {
			List<Object> imgs = new ArrayList<Object>();
			for (Object i : (List<Object>) c.get("imgs")) {
				imgs.add(m("img", i, "img_small", i));
			}
			// A comment with an empty name is anonymous and gets user null; large and small images
			// share one URL.
			l.add(m("id", c.get("id"), "user", s(c, "name").length() == 0 ? null : m("name", c.get("name"), "degree",
					c.get("degree")), "star", String.format(Locale.US, "%.1f", d(c, "star")), "dateline", c.get("dateline"),
					"content", c.get("content"), "imgs", imgs));
		}
		return l;
	}

	private Object favorite(Map<String, Object> u, String id, boolean on) {
		// cook(id) refuses an unknown cook before the list is touched.
		cook(id);
		List<Object> l = (List<Object>) u.get("favorites");
		// Removing first keeps the list free of duplicates and moves a re-added cook to the end,
		// so he is listed first.
		l.remove(id);
		if (on) {
			l.add(id);
		}
		return m("id", id, "is_favorite", on ? 1 : 0);
	}

	private Object favorites(Map<String, Object> u, StubServer.Req r) {
		List<Object> l = new ArrayList<Object>();
		List<Object> ids = new ArrayList<Object>(list(u, "favorites"));
		Collections.reverse(ids);
		for (Object id : ids) {
			l.add(cookJson(cook((String) id), u, null));
		}
		return page(l, r);
	}

	// ---------------------------------------------------------------- home, features, parties

	private Map<String, Object> city(int id) {
		for (Map<String, Object> c : list(seed, "cities")) {
			if (n(c, "id") == id) {
				return c;
			}
		}
		// An unknown id falls back to the first seed city.
		return list(seed, "cities").get(0);
	}

	private Object welcome(int cityId) {
		Map<String, Object> c = city(cityId);
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		w.put("top", c.get("top"));
		// Seed welcome keys are added after top and before first, so a later key with the same
		// name replaces an earlier one.
		w.putAll((Map<String, Object>) seed.get("welcome"));
		w.put("first", c.get("first"));
		List<Object> tags = new ArrayList<Object>();
		for (Object t : tags((List<Object>) c.get("hometags"))) {
			Map<String, Object> tm = (Map<String, Object>) t;
			// Each home tag links to a search for that tag by name and id.
			tags.add(m("id", tm.get("id"), "title", tm.get("name"), "icon", tm.get("icon"), "uri", m("url",
					"idachu://kitchener/search?tag=" + tm.get("name") + "&tag_id=" + tm.get("id"))));
		}
		w.put("tags", tags);
		w.put("hot", c.get("hot"));
		w.put("packages", packages(null));
		// A city's own close_bespeak overrides the global one; a city whose key is present with a
		// null value hides the global one.
		Object close = c.containsKey("close_bespeak") ? c.get("close_bespeak") : seed.get("close_bespeak");
		if (close != null) {
			w.put("close_bespeak", close);
		}
		return w;
	}

	private Object sets(int cityId) {
		List<Object> cities = new ArrayList<Object>();
		for (Map<String, Object> c : list(seed, "cities")) {
			cities.add(m("id", c.get("id"), "name", c.get("name"), "tel", c.get("tel")));
		}
		List<Object> areas = new ArrayList<Object>();
		for (Object o : (List<Object>) city(cityId).get("areas")) {
			areas.add(m("id", ((List<Object>) o).get(0), "name", ((List<Object>) o).get(1)));
		}
		return m("city", cities, "tag", tags(null), "area", areas);
	}

	private Object features(int city) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> f : list(seed, "features")) {
			if (n(f, "city") == city) {
				l.add(featureJson(f));
			}
		}
		return l;
	}

	private List<Object> imgs(String dir, int count) {
		List<Object> l = new ArrayList<Object>();
		// E.g. dir "feature/7/" and count 2 give images 1 and 2 in both sizes.
		for (int k = 1; k <= count; k++) {
			l.add(m("img", img + dir + k + ".png", "img_small", img + dir + k + "_s.png"));
		}
		return l;
	}

	private static List<Object> names(Object l) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : (List<Object>) l) {
			r.add(m("name", o));
		}
		return r;
	}

	private Object featureJson(Map<String, Object> f) {
		String id = s(f, "id");
		return m("id", id, "name", f.get("name"), "slogan", f.get("slogan"), "description", f.get("description"), "head",
				img + "feature/" + id + ".png", "recipes", names(f.get("recipes")), "imgs",
				imgs("feature/" + id + "/", n(f, "imgs")), "flow", f.get("flow"));
	}

	private Map<String, Object> partyDates(Map<String, Object> p) {
		Map<String, Object> dates = new LinkedHashMap<String, Object>();
		for (Object k : (List<Object>) p.get("days")) {
			// Party days are offsets from today, so the dates move with the clock; every date has
			// the same hours list.
			dates.put(day(((Number) k).intValue()), p.get("hours"));
		}
		return dates;
	}

	private Object partyJson(Map<String, Object> p) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> it : list(p, "items")) {
			items.add(m("id", it.get("id"), "name", it.get("name"), "slogan", it.get("slogan"), "price", it.get("price"),
					"head", img + "party/item/" + s(it, "id") + ".png"));
		}
		// from and to are the first and last dates in the order of the days list.
		List<String> days = new ArrayList<String>(partyDates(p).keySet());
		return m("id", p.get("id"), "name", p.get("name"), "slogan", p.get("slogan"), "head",
				img + "party/" + s(p, "id") + ".png", "description", p.get("description"), "from", days.get(0), "to",
				days.get(days.size() - 1), "dates", partyDates(p), "items", items);
	}

	/** A party item and (as "party") the party it belongs to. */
	private Map<String, Object> item(String id) {
		for (Map<String, Object> p : list(seed, "parties")) {
			for (Map<String, Object> it : list(p, "items")) {
				if (s(it, "id").equals(id)) {
					// Returns a copy, so adding "party" leaves the seed item unchanged.
					Map<String, Object> x = new LinkedHashMap<String, Object>(it);
					x.put("party", p);
					return x;
				}
			}
		}
		throw new Refuse(300, "没有找到该项目");
	}

	private Map<String, Object> itemJson(Map<String, Object> it) {
		String id = s(it, "id");
		int booked = n(it, "bespeak");
		for (Map<String, Object> o : orders.values()) {
			// Unlike a cook's count, orders still awaiting payment count here; only cancelled ones
			// are left out.
			if (id.equals(o.get("item")) && n(o, "status") != 4) {
				booked++;
			}
		}
		return m("id", id, "name", it.get("name"), "slogan", it.get("slogan"), "price", it.get("price"), "bespeak_info",
				it.get("bespeak_info"), "people_num", it.get("people_num"), "bespeak_num", String.valueOf(booked), "head",
				img + "party/item/" + id + ".png", "first_img", img + "party/item/" + id + "/1.png", "flow",
				it.get("flow"), "imgs", imgs("party/item/" + id + "/", n(it, "imgs")), "recipes",
				names(it.get("recipes")));
	}

	private Object discount() {
		Map<String, Object> q = (Map<String, Object>) seed.get("quick");
		Map<String, Object> days = new LinkedHashMap<String, Object>();
		// Quick booking offers days counted from today; a day whose hours have all passed is left
		// out.
		for (int k = 0; k < n(q, "days"); k++) {
			List<Object> h = hours((List<Object>) q.get("hours"), k);
			if (!h.isEmpty()) {
				days.put(day(k), h);
			}
		}
		return m("party", m("single_discount", seed.get("party_discount")), "quick", m("work_days", days,
				"per_recipe_price", q.get("per_recipe_price")));
	}

	private Object idea(StubServer.Req r) {
		String content = r.param("content");
		if (content == null || content.trim().length() == 0) {
			throw new Refuse(300, "请填写反馈内容");
		}
		Map<String, Object> u = optUser(r);
		// Feedback is accepted without sign-in, with uid null.
		Map<String, Object> f = m("id", String.valueOf(nextId++), "uid", u == null ? null : u.get("uid"), "content",
				content.trim(), "contact", r.param("contact"), "dateline", now());
		feedback.add(f);
		return m("id", f.get("id"));
	}

	private Object upload(Map<String, Object> u, StubServer.Req r) {
		if (r.files.isEmpty()) {
			throw new Refuse(300, "没有上传文件");
		}
		// Only the first uploaded field is stored.
		String field = r.files.keySet().iterator().next();
		String name = r.fileNames.get(field);
		// The extension runs from the last dot, lower-cased: "Photo.PNG" gives ".png"; no dot, or
		// only a leading one, gives ".jpg".
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		// E.g. "u1003-1042.png"; the answer's URL points under img + "upload/".
		String file = "u" + u.get("uid") + "-" + (nextId++) + ext;
		uploads.put(file, r.files.get(field));
		return m("value", img + "upload/" + file, "name", file);
	}

	// ---------------------------------------------------------------- orders

	private Map<String, Object> order(Map<String, Object> u, String id) {
		Map<String, Object> o = id == null ? null : orders.get(id);
		// Orders of other users are refused like missing ones.
		if (o == null || !s(u, "phone").equals(o.get("user"))) {
			throw new Refuse(300, "订单不存在");
		}
		// Every lookup moves a booked order to in-service once its time has passed.
		advance(o);
		return o;
	}

	/** A booked order whose time has come: the cook is at the door. */
	private void advance(Map<String, Object> o) {
		int st = n(o, "status");
		// Both dates are "yyyy-MM-dd HH:mm:ss", so a string compare orders them; only status 1 or
		// 2 moves to 6.
		if ((st == 1 || st == 2) && s(o, "date").compareTo(now()) <= 0) {
			setStatus(o, 6, "厨师已上门，正在为您服务");
		}
	}

	void setStatus(Map<String, Object> o, int status, String step) {
		o.put("status", status);
		// Every status change appends one timeline entry.
		list(o, "timeline").add(m("status", String.valueOf(status), "name", step, "dateline", now()));
	}

	/** The package and extra dishes before any coupon. */
	private static double base(Map<String, Object> o) {
		// E.g. package 298 plus 2 extra dishes at 30 gives 358.
		return d(o, "package_price") + n(o, "extra") * d(o, "per_recipe_price");
	}

	private Map<String, Object> couponOf(Map<String, Object> o) {
		if (o.get("coupon") == null) {
			return null;
		}
		// The coupon is looked up in the order owner's list; an id not found there counts as no
		// coupon.
		for (Map<String, Object> c : list(users.get(s(o, "user")), "coupons")) {
			if (s(c, "id").equals(o.get("coupon"))) {
				return c;
			}
		}
		return null;
	}

	private double couponValue(Map<String, Object> o) {
		Map<String, Object> c = couponOf(o);
		return c == null ? 0 : d((Map<String, Object>) c.get("tpl"), "discount");
	}

	/** The amount still to pay, unless it is paid. */
	private void reprice(Map<String, Object> o) {
		if (s(o, "pay_status").equals("0")) {
			// Never below zero: base 358 with a 50 coupon gives 308, with a 400 coupon 0. Paid
			// orders keep the amount they were paid.
			o.put("pay_price", Math.max(0, base(o) - couponValue(o)));
		}
	}

	private Object save(Map<String, Object> u, StubServer.Req r) {
		for (String k : new String[] { "name", "phone", "community" }) {
			if (r.param(k) == null || r.param(k).trim().length() == 0) {
				throw new Refuse(300, "请完善服务地址");
			}
		}
		String date = r.param("date") == null ? "" : r.param("date").trim();
		// Seconds are optional; a 16-character "yyyy-MM-dd HH:mm" gets ":00" appended.
		if (!date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
			throw new Refuse(300, "请选择用餐时间");
		}
		date = date.length() == 16 ? date + ":00" : date;
		String pkg = r.param("package") == null ? "" : r.param("package");
		// The package id is the part before the first dash, e.g. "12-3" gives "12".
		String pkgId = pkg.indexOf('-') > 0 ? pkg.substring(0, pkg.indexOf('-')) : pkg;
		// A new order is awaiting payment (status 5) and unpaid; its id is set only after every
		// check passes, so a refused booking uses no id.
		Map<String, Object> o = m("id", null, "user", u.get("phone"), "type", "1", "cook", null,
				"item", null, "date", date, "extra", 0, "per_recipe_price", 0, "recipes", new ArrayList<Object>(),
				"status", 5, "pay_type", "0", "pay_method", "", "pay_status", "0", "is_deposit", "0", "refund_status", "",
				"ingredient_status", "0", "is_commented", null, "coupon", null, "timeline", new ArrayList<Object>(),
				"refund_log", new ArrayList<Object>(), "dateline", now());
		for (String k : new String[] { "name", "phone", "area", "community", "door_number", "memo" }) {
			o.put(k, r.param(k) == null ? "" : r.param(k).trim());
		}
		o.put("ingredient", "1".equals(r.param("ingredient")) ? 1 : 0);
		String dayOf = date.substring(0, 10), hour = date.substring(11, 13);
		Map<String, Object> p;
		// Three kinds: a party item (type 3), a chosen cook (type 1) or a quick booking with no
		// cook (type 2).
		if ("3".equals(r.param("package_type"))) {
			Map<String, Object> it = item(pkgId);
			Map<String, Object> party = (Map<String, Object>) it.get("party");
			// The date must be one of the party's dates and the hour one of its hours.
			if (!partyDates(party).containsKey(dayOf) || !list(party, "hours").contains(hour)) {
				throw new Refuse(300, "该时间不可预约，请重新选择");
			}
			o.put("type", "3");
			o.put("item", it.get("id"));
			p = m("id", it.get("id"), "name", it.get("name"), "price", it.get("price"), "recipe_num", "0");
		} else if (r.param("kitchener_id") != null && r.param("kitchener_id").length() > 0) {
			Map<String, Object> cook = cook(r.param("kitchener_id"));
			Map<String, Object> free = freeDays(cook);
			// The hour must still be free in the cook's next seven days.
			if (!free.containsKey(dayOf) || !((List<Object>) free.get(dayOf)).contains(hour)) {
				throw new Refuse(300, "该时段已被预约，请选择其他时间");
			}
			List<Object> pkgs = packages(cook);
			// The package must be one of this cook's dish packages, priced with his surcharge.
			p = find((List<Map<String, Object>>) (List<?>) pkgs, pkgId, "套餐不存在");
			List<String> ids = r.params("recipe_id[]");
			if (ids.size() > 8) {
				throw new Refuse(300, "最多选择八个菜");
			}
			for (String id : ids) {
				// Each dish must be on the cook's menu.
				if (!((List<Object>) cook.get("recipes")).contains(Integer.valueOf(id))) {
					throw new Refuse(300, "菜品不存在");
				}
				((List<Object>) o.get("recipes")).add(Integer.valueOf(id));
			}
			// With more dishes than the package holds, it moves up to the largest package holding
			// no more than the count and the rest are extras: with 4- and 6-dish packages, 4
			// chosen and 7 dishes, it becomes 6 plus 1 extra.
			if (ids.size() > n(p, "recipe_num")) {
				for (Object q : pkgs) {
					if (n((Map<String, Object>) q, "recipe_num") <= ids.size()
							&& n((Map<String, Object>) q, "recipe_num") > n(p, "recipe_num")) {
						p = (Map<String, Object>) q;
					}
				}
				o.put("extra", ids.size() - n(p, "recipe_num"));
			}
			o.put("cook", cook.get("id"));
			o.put("per_recipe_price", d((Map<String, Object>) seed.get("quick"), "per_recipe_price"));
		} else {
			// Quick bookings take any seed package as it is, without a cook surcharge.
			p = find(list(seed, "packages"), pkgId, "套餐不存在");
			Map<String, Object> q = (Map<String, Object>) seed.get("quick");
			Map<String, Object> days = (Map<String, Object>) ((Map<String, Object>) discount()).get("quick");
			days = (Map<String, Object>) days.get("work_days");
			// The day must be offered by discount, so a day with no hours left is refused; the
			// hour must be in the quick hours.
			if (!days.containsKey(dayOf) || !list(q, "hours").contains(hour)) {
				throw new Refuse(300, "该时间不可预约，请重新选择");
			}
			o.put("type", "2");
		}
		o.put("package_id", p.get("id"));
		o.put("package_name", p.get("name"));
		o.put("package_price", d(p, "price"));
		o.put("package_recipe_num", n(p, "recipe_num"));
		o.put("id", String.valueOf(nextId++));
		reprice(o);
		orders.put(s(o, "id"), o);
		// Puts the first entry in the order's timeline.
		setStatus(o, 5, "订单已提交，请尽快完成支付");
		return orderJson(o);
	}

	Map<String, Object> orderJson(Map<String, Object> o) {
		// Advances first so the status shown is current.
		advance(o);
		List<Object> items = new ArrayList<Object>();
		items.add(m("item_id", "1", "item_name", o.get("package_name"), "price", money(d(o, "package_price")), "act", 1));
		if (n(o, "extra") > 0) {
			items.add(m("item_id", "4", "item_name", "加菜" + n(o, "extra") + "道", "price",
					money(n(o, "extra") * d(o, "per_recipe_price")), "act", 1));
		}
		Map<String, Object> c = couponOf(o);
		if (c != null) {
			// The coupon line has act -1, marking it as a deduction from the package and extra
			// lines.
			items.add(m("item_id", "2", "item_name", "优惠券", "price", money(couponValue(o)), "act", -1));
		}
		List<Object> recipes = new ArrayList<Object>();
		for (Object id : (List<Object>) o.get("recipes")) {
			recipes.add(recipe(((Number) id).intValue()));
		}
		Map<String, Object> j = m("id", o.get("id"), "status", String.valueOf(o.get("status")), "package_type",
				o.get("type"), "package_id", o.get("package_id"), "package_name", o.get("package_name"), "package_price",
				money(d(o, "package_price")), "package_recipe_num", o.get("package_recipe_num"), "pay_price",
				money(d(o, "pay_price")), "pay_type", o.get("pay_type"), "pay_method", o.get("pay_method"), "pay_status",
				o.get("pay_status"), "is_deposit", o.get("is_deposit"), "refund_status", o.get("refund_status"),
				"ingredient", o.get("ingredient"), "ingredient_status", o.get("ingredient_status"), "is_commented",
				o.get("is_commented"), "date", o.get("date"), "memo", o.get("memo"), "name", o.get("name"), "phone",
				o.get("phone"), "area", o.get("area"), "community", o.get("community"), "door_number",
				o.get("door_number"), "dateline", o.get("dateline"), "kitchener", o.get("cook") == null ? null
						: cookJson(cook(s(o, "cook")), users.get(s(o, "user")), null), "price_item", items,
				"recipes", recipes);
		if (o.get("item") != null) {
			j.put("parti_item", itemJson(item(s(o, "item"))));
		}
		if (c != null) {
			j.put("coupon", couponJson(c));
		}
		return j;
	}

	private Object orderList(Map<String, Object> u, int status) {
		List<Object> l = new ArrayList<Object>();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(orders.values());
		// Newest first, since orders keeps creation order.
		Collections.reverse(all);
		for (Map<String, Object> o : all) {
			if (!s(u, "phone").equals(o.get("user"))) {
				continue;
			}
			advance(o);
			// Status 0 lists every order; status 3 lists only finished orders not yet commented.
			if (status == 0 || (n(o, "status") == status && (status != 3 || "0".equals(o.get("is_commented"))))) {
				l.add(orderJson(o));
			}
		}
		return l;
	}

	private Map<String, Object> waiting(Map<String, Object> u, String id) {
		Map<String, Object> o = order(u, id);
		// Payment changes are accepted only while the order awaits payment.
		if (n(o, "status") != 5) {
			throw new Refuse(300, "订单状态已变更，请刷新");
		}
		return o;
	}

	private Object setType(Map<String, Object> u, StubServer.Req r) {
		Map<String, Object> o = waiting(u, r.param("id"));
		String type = r.param("pay_type");
		String method = null;
		if ("2".equals(type)) {
			// Pay method 1 to 3 maps to weixin_pay, alipay_pay and balance_pay; a non-digit gives
			// the empty name and a refusal, a digit above 3 becomes balance_pay.
			method = r.param("pay_method") == null ? "" : new String[] { "", "weixin_pay", "alipay_pay", "balance_pay" }[
					Math.max(0, Math.min(3, Integer.parseInt(r.param("pay_method").matches("\\d") ? r.param("pay_method") : "0")))];
			if (method.length() == 0) {
				throw new Refuse(300, "请选择支付方式");
			}
		} else if (!"1".equals(type)) {
			throw new Refuse(300, "请选择支付方式");
		}
		String cid = r.param("coupon_id");
		Map<String, Object> old = couponOf(o);
		// A coupon that is being replaced or removed goes back to valid.
		if (old != null && !s(old, "id").equals(cid)) {
			old.put("status", 1);
			old.put("order", null);
			o.put("coupon", null);
		}
		// An empty value or the string "null" means no coupon; the same coupon as before is kept
		// as it is.
		if (cid != null && cid.length() > 0 && !cid.equals("null") && !cid.equals(o.get("coupon"))) {
			Map<String, Object> c = null;
			for (Map<String, Object> x : list(u, "coupons")) {
				if (s(x, "id").equals(cid)) {
					c = x;
				}
			}
			if (c == null || !usable(c, o)) {
				throw new Refuse(300, "该优惠券不可用");
			}
			// Status 2 holds the coupon for this order, so coupons and couponsFor still show it
			// here.
			c.put("status", 2);
			c.put("order", o.get("id"));
			o.put("coupon", cid);
		}
		o.put("pay_type", type);
		reprice(o);
		// Offline payment books the order at once and uses up the coupon; online payment with
		// nothing left to pay is marked paid at zero; otherwise the order stays awaiting payment.
		if ("1".equals(type)) {
			o.put("pay_method", "");
			useCoupon(o);
			setStatus(o, 1, "已选择线下支付，预约成功");
		} else if (d(o, "pay_price") <= 0) {
			paid(u, o, method, 0, false);
		}
		return orderJson(o);
	}

	private void useCoupon(Map<String, Object> o) {
		Map<String, Object> c = couponOf(o);
		if (c != null) {
			// Status 3 is used; cancel can still return it to valid.
			c.put("status", 3);
			c.put("order", o.get("id"));
		}
	}

	private void paid(Map<String, Object> u, Map<String, Object> o, String method, double amount, boolean deposit) {
		o.put("pay_type", "2");
		o.put("pay_method", method);
		// pay_status "1" is a deposit, "2" full payment; pay_price becomes what was actually paid.
		o.put("pay_status", deposit ? "1" : "2");
		o.put("is_deposit", deposit ? "1" : "0");
		o.put("pay_price", amount);
		useCoupon(o);
		setStatus(o, 1, deposit ? "订金支付成功，预约完成" : "支付成功，预约完成");
	}

	/** What a channel charges for the order: party items at a discount online or half as a deposit. */
	private double amount(Map<String, Object> o, String method, boolean deposit) {
		// Party items ignore coupons: a deposit is half the price rounded to cents (199 gives
		// 99.5); full online payment takes party_discount off (199 at 0.1 gives 179.1); balance
		// pays the full price.
		if ("3".equals(o.get("type"))) {
			double price = d(o, "package_price");
			if (deposit) {
				return Math.round(price * 50) / 100.0;
			}
			return method.equals("balance_pay") ? price
					: Math.round(price * (1 - d(seed, "party_discount")) * 100) / 100.0;
		}
		// Other orders pay pay_price less the welcome award for the channel; any method but
		// weixin_pay reads the alipay award, and balance gets none: 308 with an award of 10 gives
		// 298.
		reprice(o);
		Map<String, Object> awards = (Map<String, Object>) ((Map<String, Object>) seed.get("welcome")).get("awards");
		Map<String, Object> award = (Map<String, Object>) awards.get(method.equals("weixin_pay") ? "weixin" : "alipay");
		double off = method.equals("balance_pay") || award == null ? 0 : d(award, "price");
		return Math.max(0, d(o, "pay_price") - off);
	}

	private Object payBalance(Map<String, Object> u, StubServer.Req r) {
		Map<String, Object> o = waiting(u, r.param("id"));
		boolean deposit = "1".equals(r.param("is_deposit"));
		double amount = amount(o, "balance_pay", deposit);
		// The balance must cover the amount; it is debited and logged before the order is marked
		// paid.
		if (d(u, "balance") < amount) {
			throw new Refuse(300, "余额不足，请先充值");
		}
		u.put("balance", d(u, "balance") - amount);
		log(u, "expend", amount, "订单" + o.get("id") + "支付");
		paid(u, o, "balance_pay", amount, deposit);
		return orderJson(o);
	}

	private Object prepay(Map<String, Object> u, String id, String channel, StubServer.Req r) {
		Map<String, Object> o = waiting(u, id);
		boolean deposit = "1".equals(r.param("is_deposit"));
		double amount = amount(o, channel.equals("weixin") ? "weixin_pay" : "alipay_pay", deposit);
		// Trade number "B" plus order id and milliseconds; the stored prepay replaces any earlier
		// one and the order stays awaiting payment.
		String trade = "B" + id + "-" + System.currentTimeMillis();
		o.put("prepay", m("channel", channel, "trade_no", trade, "amount", amount, "is_deposit", deposit ? "1" : "0"));
		return gateway(channel, trade, s(o, "package_name"), amount);
	}

	private Object cancel(Map<String, Object> u, String id) {
		Map<String, Object> o = order(u, id);
		int st = n(o, "status");
		// Only booked (1 or 2) or unpaid (5) orders can be cancelled, not in-service or finished
		// ones.
		if (st != 1 && st != 2 && st != 5) {
			throw new Refuse(300, "该订单当前不能取消");
		}
		if ("1".equals(o.get("ingredient_status"))) {
			throw new Refuse(300, "食材已采购，订单不能取消");
		}
		// Any coupon, even a used one, goes back to valid.
		Map<String, Object> c = couponOf(o);
		if (c != null) {
			c.put("status", 1);
			c.put("order", null);
			o.put("coupon", null);
		}
		// Only a paid order gets a refund log; balance payments return pay_price to the balance at
		// once (refund_status 4), other channels only record the request (refund_status 1).
		if (!"0".equals(o.get("pay_status"))) {
			list(o, "refund_log").add(m("content", "退款申请已提交", "dateline", now()));
			if ("balance_pay".equals(o.get("pay_method"))) {
				u.put("balance", d(u, "balance") + d(o, "pay_price"));
				log(u, "refund", d(o, "pay_price"), "订单" + o.get("id") + "退款");
				list(o, "refund_log").add(m("content", "退款已退回会员余额", "dateline", now()));
				o.put("refund_status", "4");
			} else {
				list(o, "refund_log").add(m("content", "退款将在3-5个工作日内原路退回", "dateline", now()));
				o.put("refund_status", "1");
			}
		}
		setStatus(o, 4, "订单已取消");
		return orderJson(o);
	}

	private Object finish(Map<String, Object> u, String id) {
		Map<String, Object> o = order(u, id);
		// Only an in-service order can be finished; is_commented "0" then puts it in the
		// waiting_comment list.
		if (n(o, "status") != 6) {
			throw new Refuse(300, "服务尚未开始，不能完成订单");
		}
		o.put("is_commented", "0");
		setStatus(o, 3, "服务已完成，欢迎评价");
		return orderJson(o);
	}

	private Object comment(Map<String, Object> u, StubServer.Req r) {
		Map<String, Object> o = order(u, r.param("id"));
		// Only finished, uncommented orders with a cook can be commented, so party and quick
		// orders cannot.
		if (n(o, "status") != 3 || !"0".equals(o.get("is_commented")) || o.get("cook") == null) {
			throw new Refuse(300, "该订单不能评价");
		}
		double star;
		try {
			// A missing or non-numeric star becomes 0 and is refused below.
			star = Double.parseDouble(r.param("star"));
		} catch (Exception e) {
			star = 0;
		}
		if (star < 1 || star > 5) {
			throw new Refuse(300, "请给大厨评下星级");
		}
		String content = r.param("content") == null ? "" : r.param("content").trim();
		if (content.length() == 0) {
			throw new Refuse(300, "请填写评价内容");
		}
		String phone = s(u, "phone");
		String id = "c" + (nextId++);
		// Inserted at the front of the cook's seed comments so it is listed first; names are
		// masked, "13900001111" gives "139****1111".
		list(cook(s(o, "cook")), "comments").add(0, m("id", id, "name", "1".equals(r.param("anonymous")) ? ""
				: phone.substring(0, 3) + "****" + phone.substring(7), "degree", u.get("degree"), "star", star, "content",
				content, "dateline", now(), "imgs", new ArrayList<Object>(r.params("img[]")), "order", o.get("id")));
		o.put("is_commented", "1");
		// Adds a timeline entry without changing the status.
		list(o, "timeline").add(m("status", "3", "name", "已评价", "dateline", now()));
		return m("id", id, "url", HOST + "bespeak/comment/view/" + id);
	}

	private Object shared(Map<String, Object> u, String id) {
		Map<String, Object> o = order(u, id);
		if (!"1".equals(o.get("is_commented"))) {
			throw new Refuse(300, "请先评价订单");
		}
		// Only the first share grants a coupon; later shares get an empty answer.
		if (o.get("shared") != null) {
			return m();
		}
		o.put("shared", "1");
		return m("coupon", couponJson(grant(u, (Map<String, Object>) seed.get("share_coupon"), "share")));
	}

	// ---------------------------------------------------------------- helpers

	private static Object page(List<Object> all, StubServer.Req r) {
		int page = 1;
		try {
			// A missing or non-numeric page gives 1. Ten per page: with 23 items, page 3 holds
			// items 20 to 22 and page 5 is empty.
			page = Math.max(1, Integer.parseInt(r.param("page")));
		} catch (Exception e) {
			page = 1;
		}
		int from = Math.min(all.size(), (page - 1) * 10);
		return m("total", all.size(), "page", page, "results", new ArrayList<Object>(all.subList(from,
				Math.min(all.size(), from + 10))));
	}

	private static Object results(List<Map<String, Object>> l) {
		return m("total", l.size(), "results", l);
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>(l);
		// Reverses a copy, so the stored list keeps its order.
		Collections.reverse(r);
		return r;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Alternating keys and values in insertion order; keys must be strings and an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		// A missing value reads as "".
		return v == null ? "" : v.toString();
	}

	static int n(Map<String, Object> m, String k) {
		Object v = m.get(k);
		// Numbers are truncated, strings are parsed as doubles and then truncated ("12.9" gives
		// 12); missing or empty gives 0 and other text throws NumberFormatException.
		return v instanceof Number ? ((Number) v).intValue() : v == null || s(m, k).length() == 0 ? 0 : (int) Double.parseDouble(s(m, k));
	}

	static double d(Map<String, Object> m, String k) {
		Object v = m.get(k);
		// Same rules as n without truncation.
		return v instanceof Number ? ((Number) v).doubleValue() : v == null || s(m, k).length() == 0 ? 0 : Double.parseDouble(s(m, k));
	}

	static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		// Unchecked cast; a missing key gives null.
		return (List<Map<String, Object>>) m.get(k);
	}

	/** Money as the app shows it: whole yuan without decimals, else two decimals. */
	static String money(double v) {
		// 30.0 gives "30", 30.5 gives "30.50".
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
	}

	static String money2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Two lowercase hex digits per byte, masked so negative bytes are not sign-extended.
			sb.append(String.format(Locale.US, "%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** "yyyy-MM-dd" of the day k days from today. */
	static String day(int k) {
		// Uses the JVM's default time zone, like now.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.DATE, k);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
	}
}
