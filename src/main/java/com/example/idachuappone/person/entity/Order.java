/*
 * Turns one booking JSON object into flat fields plus nested objects. parseJson reads the scalar
 * fields through str, which puts a per-field default in place of a missing or null key. It then
 * builds the cook, party item, coupon, price lines and recipes only when their keys are present.
 * The getters return the parsed values unchanged.
 */
package com.example.idachuappone.person.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Recipe;
import com.example.idachuappone.index.entity.HotServiceItemDetail;

/**
 * A booking ("bespeak"). Keys: id, status ("1".."6", see Constant.BESPEAK_*), package_type ("3"
 * a party item), package_id, package_name, package_price, package_recipe_num, pay_price,
 * pay_type ("0" none, "1" offline, "2" online), pay_method ("", weixin_pay, alipay_pay,
 * balance_pay), pay_status, is_deposit, refund_status ("4" refunded), ingredient (0 the cook
 * buys), ingredient_status, is_commented, date ("yyyy-MM-dd HH:mm:ss"), memo, name, phone, area,
 * community, door_number, kitchener {cook}, price_item [...], recipes [{name}], parti_item {party
 * item} and coupon {held coupon}.
 */
public class Order implements Serializable {
	/**
	 * These values are kept as the text the server sent, including prices such as pay_price.
	 */
	private String id, status, package_type, package_id, package_name, package_price, pay_price,
			pay_type, pay_method, pay_status, is_deposit, refund_status, ingredient_status,
			is_commented, date, memo, name, phone, area, community, door_number;
	/**
	 * optInt gives 0 when the key is missing or not numeric.
	 */
	private int package_recipe_num, ingredient;
	private CookResult kitchener;
	private List<OrderPriceItem> price_item;
	private List<Recipe> recipes;
	private HotServiceItemDetail parti_item;
	private QuanResults quanResults;

	/** Fills this order from the JSON and returns it. */
	public Order parseJson(JSONObject json) {
		id = str(json, "id", "");
		status = str(json, "status", "0");
		package_type = str(json, "package_type", "");
		package_id = str(json, "package_id", "0");
		package_name = str(json, "package_name", "");
		package_price = str(json, "package_price", "0");
		package_recipe_num = json.optInt("package_recipe_num");
		pay_price = str(json, "pay_price", "0");
		pay_type = str(json, "pay_type", "0");
		// str replaces only a missing or null key, so an empty string still arrives as "". This
		// check maps it to "0" as well; for example, {"pay_type":""} gives "0".
		if (pay_type.length() == 0) {
			pay_type = "0";
		}
		pay_method = str(json, "pay_method", "");
		pay_status = str(json, "pay_status", "0");
		is_deposit = str(json, "is_deposit", "0");
		refund_status = str(json, "refund_status", "");
		ingredient = json.optInt("ingredient");
		// ingredient_status, is_commented and memo default to null rather than "", so readers must
		// check these three for null.
		ingredient_status = str(json, "ingredient_status", null);
		is_commented = str(json, "is_commented", null);
		date = str(json, "date", "");
		memo = str(json, "memo", null);
		name = str(json, "name", "");
		phone = str(json, "phone", "");
		area = str(json, "area", "");
		community = str(json, "community", "");
		door_number = str(json, "door_number", "");
		JSONObject o = json.optJSONObject("kitchener");
		// kitchener and quanResults become null when their key is absent. parti_item is assigned
		// only when its key is present.
		kitchener = o == null ? null : new CookResult().parseJson(o);
		o = json.optJSONObject("parti_item");
		if (o != null) {
			parti_item = new HotServiceItemDetail();
			parti_item.parseJson(o);
		}
		o = json.optJSONObject("coupon");
		quanResults = o == null ? null : new QuanResults().parseJson(o);
		// price_item and recipes stay null, not empty, when the array key is missing. An empty
		// array gives an empty list.
		JSONArray array = json.optJSONArray("price_item");
		if (array != null) {
			price_item = new ArrayList<OrderPriceItem>();
			for (int i = 0; i < array.length(); i++) {
				price_item.add(new OrderPriceItem().parseJson(array.optJSONObject(i)));
			}
		}
		array = json.optJSONArray("recipes");
		if (array != null) {
			recipes = new ArrayList<Recipe>();
			for (int i = 0; i < array.length(); i++) {
				recipes.add(new Recipe().parseJson(array.optJSONObject(i)));
			}
		}
		return this;
	}

	/**
	 * isNull is true both for a missing key and for a JSON null, and either gives def. Otherwise
	 * the value comes back as text; for example, the number 58 becomes "58".
	 */
	private static String str(JSONObject json, String key, String def) {
		return json.isNull(key) ? def : json.optString(key);
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getPackage_type() {
		return package_type;
	}

	public String getPackage_id() {
		return package_id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getPackage_price() {
		return package_price;
	}

	public int getPackage_recipe_num() {
		return package_recipe_num;
	}

	public String getPay_price() {
		return pay_price;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getPay_method() {
		return pay_method;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getIs_deposit() {
		return is_deposit;
	}

	public String getRefund_status() {
		return refund_status;
	}

	public int getIngredient() {
		return ingredient;
	}

	public String getIngredient_status() {
		return ingredient_status;
	}

	public String getIs_commented() {
		return is_commented;
	}

	public String getDate() {
		return date;
	}

	public String getMemo() {
		return memo;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getArea() {
		return area;
	}

	public String getCommunity() {
		return community;
	}

	public String getDoor_number() {
		return door_number;
	}

	public CookResult getKitchener() {
		return kitchener;
	}

	public List<OrderPriceItem> getPrice_item() {
		return price_item;
	}

	public List<Recipe> getRecipes() {
		return recipes;
	}

	public HotServiceItemDetail getParti_item() {
		return parti_item;
	}

	public QuanResults getQuanResults() {
		return quanResults;
	}
}
