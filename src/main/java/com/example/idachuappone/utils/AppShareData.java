/*
 * Process-wide static flags and current-city values that screens and receivers read and write to
 * signal one another. There is no locking, and all fields return to these initial values whenever
 * the process restarts.
 */
package com.example.idachuappone.utils;

public class AppShareData {
	
	/**
	 * NetReceiver sets this to true after a forced logout.
	 */
	public static boolean isPersonFrag = true;
	
	/**
	 * Starts false; NetReceiver sets it to true when the server rejects the stored login.
	 */
	public static boolean isClearData = false;

	//是否刷新所有订单
	public static boolean isRefreshOrderAll = false;
	//是否刷新待支付订单
	public static boolean isRefreshOrderPay = false;
	//是否刷新待评论订单
	public static boolean isRefreshOrderComment = false;
	//是否刷新收藏列表
	public static boolean isRefreshCollect = false;
	//是否刷新地址列表
	public static boolean isRefreshAddress = false;
	//是否选择刷新地址列表
	public static boolean isRefreshAddressChoose = false;
	//是否刷新image upload列表
	public static boolean isRefreshImageUpload = false;
	//下单界面选择城市后刷新
	public static boolean isRefreshCityIndex = true;
	//详情页选择城市后刷新
	public static boolean isRefreshCityCook = false;
	
	public static boolean ISSHOWDIALOGORDERCOMMENT = false;


	/**
	 * Default city values, used until a city is chosen.
	 */
	public static String cityName = "北京";
	public static int city_id = 1;
	public static String cityPhone = "400-000-0000";
	
	public static int cityIndex = 0;
	
}
