/*
 * Keeps the app's small persistent settings in one private SharedPreferences file: login ids, the
 * auth token, the last location, address parts, coupon counters and one-time flags. getInstance
 * creates one shared object on first use, and every later call gets the same object whatever
 * context is passed. Each setter commits at once, so a value can be read back right after it is
 * written and survives restarts. Each getter supplies its own default when the key was never
 * written.
 */
package com.example.idachuappone.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	private SharedPreferences userConfig;
	/**
	 * Created lazily by getInstance and held statically, so only the first context passed opens
	 * the file and later contexts are ignored.
	 */
	private static PrefUtil spInstance;

	public synchronized static PrefUtil getInstance(Context context) {
		if (spInstance == null) {
			spInstance = new PrefUtil(context);
		}
		return spInstance;
	}

	private PrefUtil(Context context) {
		init(context);
	}

	private void init(Context context) {
		userConfig = context.getSharedPreferences("lovechef_config", Context.MODE_PRIVATE);
	}

	/**
	 * app开启的次数
	 * @return
	 */
	public int getVersion() {
		return userConfig.getInt("version", 0);
	}

	public void setVersion(int version) {
		// commit writes synchronously on the calling thread and its boolean result is ignored, as
		// in every setter here.
		userConfig.edit().putInt("version", version).commit();
	}

	public boolean getFrist() {
		// Defaults to true, so a fresh install reads true until setFrist(false) is stored.
		return userConfig.getBoolean("frist", true);
	}

	public void setFrist(boolean frist) {
		userConfig.edit().putBoolean("frist", frist).commit();
	}

	public String getUID() {
		return userConfig.getString("uid", null);
	}

	public void setUID(String userId) {
		userConfig.edit().putString("uid", userId).commit();
	}
	public String getAuth() {
		// Defaults to null, unlike most string getters here, which default to "";
		// NetUtil.getHeaders then sends it as the text null.
		return userConfig.getString("auth", null);
	}

	public void setAuth(String auth) {
		userConfig.edit().putString("auth", auth).commit();
	}
     /**
     * 重要保存的时间
     */
	public void setLocateTime(long locTime) {
		userConfig.edit().putLong("lastTime", locTime).commit();
	}

	public long getLocateTime() {
		// Defaults to 0L when no time has been saved.
		return userConfig.getLong("lastTime", 0L);
	}

	public void setLocateCoor(String locCoor) {
		userConfig.edit().putString("lastCoor", locCoor).commit();
	}
    /**
	 * 定位地址 ： 最后显示的
	 */
	public String getFimallyLocateCoor() {
		// Uses the key "fimally", separate from "lastCoor", so the two coordinate strings are
		// stored and read independently.
		return userConfig.getString("fimally", "");
	}
	/**
	 * 定位地址 ： 最后显示的
	 */
	public void setFimallyLocateCoor(String locCoor) {
		userConfig.edit().putString("fimally", locCoor).commit();
	}
	/**
	 * 定位地址 ： 最后显示的
	 */
	public String getLocateCoor() {
		// Reads back what setLocateCoor wrote under "lastCoor", or "" if nothing was saved.
		return userConfig.getString("lastCoor", "");
	}
	/**
	 * 保存地址ID
	 */
	public void setUserAddressId(String id) {
		userConfig.edit().putString("useraddressid", id).commit();
	}
    /**
     * 获取地址ID
     */
	public String getUserAddressId() {
		// Defaults to null rather than "", so callers must null-check.
		return userConfig.getString("useraddressid", null);
	}

	public void setHasDegree(int hasDegree) {
		userConfig.edit().putInt("hasDegree", hasDegree).commit();
	}

	public int getHasDegree() {
		return userConfig.getInt("hasDegree", 0);
	}
    /**
	 * 设置名字 ： 最后显示的
	 */
	public void setName(String name) {
		userConfig.edit().putString("name", name).commit();
	}
	/**
	 * 获取名字 ： 最后显示的
	 */
	public String getName() {
		return userConfig.getString("name", "");
	}

	/**
	 * 设置电话 ： 最后显示的
	 */
	public void setPhone(String Phone) {
		userConfig.edit().putString("phone", Phone).commit();
	}
	/**
	 * 获取电话 ： 最后显示的
	 */
	public String getPhone() {
		return userConfig.getString("phone", "");
	}
	/**
	 * 设置电话 ： 登陆的电话
	 */
	public void setLoginPhone(String loginphone) {
		userConfig.edit().putString("loginphone", loginphone).commit();
	}
	/**
	 * 获取电话 ： 登陆的电话
	 */
	public String getLoginPhone() {
		return userConfig.getString("loginphone", "");
	}
	/**
	 * 设置 ： 地区
	 */
	public void setArea(String area) {
		userConfig.edit().putString("area", area).commit();
	}
	/**
	 * 获取 ： 地区
	 */
	public String getArea() {
		return userConfig.getString("area", "");
	}
	/**
	 * 设置 ： 门号
	 */
	public void setDoor(String door) {
		userConfig.edit().putString("door", door).commit();
	}
	/**
	 * 获取 ： 门号
	 */
	public String getDoor() {
		return userConfig.getString("door", "");
	}

	/**
	 * 设置 ： 小区
	 */
	public void setXiaoQu(String xiaoqu) {
		userConfig.edit().putString("xiaoqu", xiaoqu).commit();
	}
	/**
	 * 获取 ： 小区
	 */
	public String getXiaoQu() {
		return userConfig.getString("xiaoqu", "");
	}
	/**
	 * 设置 ： 优惠码
	 */
	public void setMa(String youhuima) {
		userConfig.edit().putString("youhuima", youhuima).commit();
	}
	/**
	 * 获取 ： 优惠码
	 */
	public String getMa() {
		return userConfig.getString("youhuima", "");
	}
	/**
	 * 是是否显示优惠券
	 * 设置优惠券的数量
	 * @param youhuipan
	 */
	public void setYOUHuiPan(int youhuipan) {
		userConfig.edit().putInt("youhuipan", youhuipan).commit();
	}
	/**
	 * 是是否显示优惠券
	 * 得到优惠券的数量
	 */
	public int getYOUHuiPan() {
		return userConfig.getInt("youhuipan", 0);
	}
	/**
	 * 我的图片上
	 * @param image
	 */
	public void setPersonImgBanner(int image) {
		userConfig.edit().putInt("personimgbanner", image).commit();
	}
	public int getPersonImgBanner() {
		return userConfig.getInt("personimgbanner", 0);
	}
	/**
	 * banner 版本更新数据
	 * @param mainversion
	 */
	public void setMainVersion(int mainversion) {
		userConfig.edit().putInt("mainversion", mainversion).commit();
	}
	public int getMainVersion() {
		return userConfig.getInt("mainversion", 0);
	}
	public void setIsAddressIndexDialog(boolean  isaddressindexdialog) {
		userConfig.edit().putBoolean("isaddressindexdialog", isaddressindexdialog).commit();
	}
	public boolean getIsAddressIndexDialog() {
		return userConfig.getBoolean("isaddressindexdialog", false);
	}
	/**
	 * 个人中心 优惠券 的id
	 */
	public void setYouhuiPersonDianId(String youhuipersondianid) {
		userConfig.edit().putString("youhuipersondianid", youhuipersondianid).commit();
	}
	public String getYouhuiPersonDianId() {
		// The default is the string "0", not null or "".
		return userConfig.getString("youhuipersondianid", "0");
	}
	/**
	 * 按键名保存通知 id
	 */
	public void setNoticeId(String id,String noticeid) {
		// The key comes from the caller and shares the file with the fixed keys, so an id such as
		// "uid" would overwrite that setting.
		userConfig.edit().putString(id, noticeid).commit();
	}
	public String getNoticeId(String id) {
		// Returns "-1" for an id that was never stored.
		return userConfig.getString(id,"-1");
	}
	/**
	 * 食客厨师引导
	 */
	public void setCookYinDao(boolean cookyindao) {
		userConfig.edit().putBoolean("cookyindao", cookyindao).commit();
	}
	public boolean getCookYinDao() {
		// Stays false until setCookYinDao(true) is stored.
		return userConfig.getBoolean("cookyindao", false);
	}
}
