/*
 * Loads a booked service order by id, shows its cook, package, time, memo, address and amount due,
 * and lets the user pay by WeChat, Alipay, member balance or offline before submitting. onCreate
 * sends users with no stored auth to login first. Otherwise checkNet fetches the order, then the
 * welcome award data if LoadingActivity.welcome lacks it, then the coupon count and member data,
 * which decide whether balance payment is preselected. The fields payType, isXianShang,
 * priceAfterCoupon and coupon_id carry the user's choices between the click handler,
 * onActivityResult and the network callbacks. Confirming first posts the pay type to the server,
 * and only then starts the WeChat, Alipay or balance flow; Alipay reports through a Handler, and
 * the static code field read in onResume decides how a return from an external payment is treated.
 */
package com.example.idachuappone.cook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.LoadingActivity;
import com.example.idachuappone.MainTWo;
import com.example.idachuappone.R;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.activity.HotPrompOkActivity;
import com.example.idachuappone.index.activity.YouHuiMaActivity;
import com.example.idachuappone.index.alipay.Result;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.activity.MemberDetailActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.QuanResults;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.person.method.UserInfoMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付提交订单页面
 * 
 */
public class PayPromptlyActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back;
	private ImageView img_head1;// 厨师头像
	private TextView tv_name;// 厨师名字
	private TextView tv_package1;// 套餐名1/价格
	private TextView tv_time1;// 时间段1
	private LinearLayout ll_weixin;
	private ImageView img_weixin;
	private LinearLayout ll_alipay;
	private ImageView img_alipay;
	private LinearLayout ll_xianxia;
	private ImageView img_xianxia;
	private LinearLayout ll_quan_xuan;
	private TextView tv_pay_money;
	private TextView tv_youhui_name;
	private ImageView img_youhui_tiao_jian;
	private Button btn_ok;
	private boolean isXianShang = true;// true为在线支付，false为线下支付
	private int payType = 0;// 0:微信支付，1：支付宝,2:余额支付
	/**
	 * 服务器创建的订单id
	 */
	private String orderid;
	private IWXAPI api;
	private boolean isUpdate = true;// 是否要刷新订单
	/**
	 * Set to 100 by updateOrder before an external WeChat or Alipay payment, and back to -10000
	 * whenever a result has been handled here or in onResume.
	 */
	public static int code = -10000;// 判断是否支付成功
	private boolean isprom;// 是否为提交订单
	private LinearLayout ll_meno;// 备注头布局
	private TextView tv_meno;
	private QuanResults quanResults;// 选中的优惠券实体类
	private String coupon_id;// 优惠券id
	private TextView tv_daimai;// 代买食材
	private TextView tv_service_for;// 为多少份人服务
	private TextView tv_tags_greed;// 口味
	private TextView tv_user_name;
	private TextView tv_user_phone;
	private TextView tv_user_address;
	private LinearLayout ll_cook_yes;
	private LinearLayout ll_cook_no;
	/**
	 * -1 means no coupon has been picked on this screen. Otherwise it holds the order price with
	 * the picked coupon applied, floored at 0 and before any WeChat or Alipay award.
	 */
	private double priceAfterCoupon = -1;
	/**
	 * Index returned by the coupon picker and passed back to it on the next open; -1 until a
	 * coupon is picked.
	 */
	private int index_item=-1;
	private LinearLayout ll_order;
	/**
	 * 从订单页面跳转过来的
	 */
	private boolean isOrder;
	private CusProSmallBgDialog cusProDialog;// 等待框
	private ImageView img_yes_member;// 余额支付
	private TextView tv_member_money;// 会员余额
	private Order order;
	/**
	 * Member degree from user info; only assigned when the degree is nonzero.
	 */
	private int memberType;
	/**
	 * Loads the cook's head image in initData.
	 */
	private BitmapUtils bu;
	/**
	 * When true, a successful payment ends this screen with RESULT_OK and issuccess=true instead
	 * of opening HotPrompOkActivity, and back simply finishes.
	 */
	private boolean isweb;
	private LinearLayout ll_yes_member;// 余额支付actionbar
	private LinearLayout ll_no_member;// 开通会员actionbar
	private LinearLayout ll_member_money_no;//余额不足
	private TextView tv_weixin_youhui;//微信优惠
	private TextView tv_alipay_youhui;//支付宝优惠
	/**
	 * Balance parsed in setYuE; it stays at the double default 0 until that call succeeds, and the
	 * balance row's checks in onClick and onActivityResult compare against it.
	 */
	public double member_money;//会员余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_promptly_two);
		// Registering the app with the WeChat API here lets sendPayReq hand payment requests to
		// WeChat later.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// isprom and isorder decide the cook section and whether the order link row shows; orderid
		// is the server id loaded by setOrder and reused on the success screen.
		isprom = getIntent().getBooleanExtra("isprom", false);
		isOrder = getIntent().getBooleanExtra("isorder", false);
		isweb=getIntent().getBooleanExtra("isweb", false);
		orderid = getIntent().getStringExtra("orderid");
		cusProDialog = new CusProSmallBgDialog(PayPromptlyActivity.this);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		// Views must be bound before any network callback writes to them.
		initView();// 找控件
		// With no stored auth the order is not loaded yet. Login returns on request 11111:
		// RESULT_OK loads the order and RESULT_CANCELED closes this screen.
		if (PrefUtil.getInstance(this).getAuth() == null
				|| PrefUtil.getInstance(this).getAuth().length() == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 11111);
		} else {
			checkNet();
		}
	}

	/**
	 * The only entry into order loading. It is used at start, after login and after a failed
	 * payment in onResume; offline, it shows a toast and loads nothing.
	 */
	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			setOrder(orderid);
		}
	}
	/**
	 * 获取可用优惠券
	 */
	private void getQuanShu() {
		// Needs order to be loaded, because the URL ends with the order id. A failed request
		// leaves the coupon label unchanged.
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			NetUtil.get(this,
					"https://www.dinner-service.example/api/bespeak/coupon/valid/" + order.getId(), 100,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = NetUtil.unescapeUnicode(arg0.result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == Constant.RESULT_OK) {
									JSONObject data=jsonObject.getJSONObject("data");
									String size=data.getString("total");
									// total is compared as a string, so only the exact text "0"
									// shows the no-coupon label.
									if (!size.equals("0")) {
										tv_youhui_name.setText("你有"+size+"张可用优惠券");
									}else {
										tv_youhui_name.setText("没有可用优惠券");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * onStart opens the loading dialog. On success the order is parsed, and the WeChat and Alipay
	 * award labels are each filled from the cached welcome data, or that data is fetched, in two
	 * separate checks.
	 */
	private void setOrder(String orderId) {
		NetUtil.get(this,
				"https://www.dinner-service.example/api/bespeak/view/" + orderId, 100,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showDialogLoading();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String result = NetUtil
									.unescapeUnicode(arg0.result);
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								// The field is replaced here, so onClick stops ignoring taps from
								// this point on.
								order = new Order();
								JSONObject data = jsonObject
										.getJSONObject("data");
								order = order.parseJson(data);
								// initData and initMemberData run on this branch or once
								// initIsWeiXinJIan has fetched the welcome data or failed to. So the
								// loading dialog opened in onStart is closed by the member-data
								// callbacks.
								if (LoadingActivity.welcome!=null && LoadingActivity.welcome.getAwards()!=null && LoadingActivity.welcome.getAwards().getWeixin()!=null) {
									tv_weixin_youhui.setVisibility(View.VISIBLE);
									tv_weixin_youhui.setText("("+LoadingActivity.welcome.getAwards().getWeixin().getText()+")");
									initData();// 取数据
									initMemberData();
								}else {
									initIsWeiXinJIan();
								}
								// The Alipay check only affects its label; initIsAlipayJIan does
								// not go on to load order data or member data.
								if (LoadingActivity.welcome!=null && LoadingActivity.welcome.getAwards()!=null && LoadingActivity.welcome.getAwards().getAlipay()!=null) {
									tv_alipay_youhui.setVisibility(View.VISIBLE);
									tv_alipay_youhui.setText("("+LoadingActivity.welcome.getAwards().getAlipay().getText()+")");
								}else {
									initIsAlipayJIan();
								}
							} else {
								// On a server error the order stays null, so every row except back
								// keeps doing nothing.
								dismissDialogLoading();
								MainToast.show(
										PayPromptlyActivity.this,
										jsonObject.optString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissDialogLoading();
						MainToast.show(
								PayPromptlyActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_SHORT);
					}
				});
	}
	/**
	 * 支付宝优惠是否为建
	 */
	private void initIsAlipayJIan() {
		// Fetches the welcome data and stores it in the shared LoadingActivity.welcome, so later
		// award lookups reuse it. A failed request leaves the Alipay label as it was.
		NetUtil.get(this, "https://www.dinner-service.example/api/welcome", 100,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = NetUtil.unescapeUnicode(arg0.result);
						WelcomeDto wDto = new WelcomeDto();
						try {
							// getWelcome parses the response; if it throws, the catch below shows
							// the exception message instead.
							LoadingActivity.welcome=wDto.getWelcome(
									PayPromptlyActivity.this, result);
							if (LoadingActivity.welcome.getAwards().getAlipay()!=null) {
								tv_alipay_youhui.setVisibility(View.VISIBLE);
								tv_alipay_youhui.setText("("+LoadingActivity.welcome.getAwards().getAlipay().getText()+")");
							}else {
								tv_alipay_youhui.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							MainToast.show(PayPromptlyActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**微信优惠是否为建
	 * 
	 */
	private void initIsWeiXinJIan() {
		// Also overwrites LoadingActivity.welcome. On this path, initData and initMemberData only
		// run once the fetch has finished, either way.
		NetUtil.get(this, "https://www.dinner-service.example/api/welcome", 100,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Without the welcome data the order is shown with no WeChat award.
						initData();// 取数据
						initMemberData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = NetUtil.unescapeUnicode(arg0.result);
						WelcomeDto wDto = new WelcomeDto();
						try {
							LoadingActivity.welcome=wDto.getWelcome(
									PayPromptlyActivity.this, result);
							if (LoadingActivity.welcome.getAwards().getWeixin()!=null) {
								tv_weixin_youhui.setText("("+LoadingActivity.welcome.getAwards().getWeixin().getText()+")");
								tv_weixin_youhui.setVisibility(View.VISIBLE);
							}else {
								tv_weixin_youhui.setVisibility(View.GONE);
							}
							// The award label is set first, so the later price code finds the
							// award already in LoadingActivity.welcome.
							initData();// 取数据
							initMemberData();
						} catch (Exception e) {
							// On a parse error only the message is shown; initData and
							// initMemberData are not run on this path.
							MainToast.show(PayPromptlyActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private void initData() {

		// A nonzero pay_type with a coupon already attached shows that coupon's saving and keeps
		// its id as coupon_id, so submitting sends it again. Every other case asks the server how
		// many coupons are usable. Integer.parseInt throws NumberFormatException if pay_type is
		// not numeric.
		if (Integer.parseInt(order.getPay_type()) != 0) {
			if (order.getQuanResults()!=null && order.getQuanResults().getId()!=null) {
				coupon_id = order.getQuanResults().getId();
				tv_youhui_name.setText("省"+order.getQuanResults().getDiscount()+"元("+order.getQuanResults().getCoupon().getName()+")");
			}else {
				getQuanShu();
			}
			// Shows the plain pay price for now; initMemberData and the channel selection later
			// replace it with the award-adjusted amount.
			tv_pay_money.setText(ComUtil.FormatDistance(order
					.getPay_price()));

		} else {
			tv_pay_money.setText(ComUtil.FormatDistance(order
					.getPay_price()));
			getQuanShu();
		}
		// The cook block is swapped for the placeholder when this is a new submission or no cook
		// is attached. Otherwise the cook's image, name and service count are filled in.
		if (isprom || order.getKitchener() == null) {
			ll_cook_yes.setVisibility(View.GONE);
			ll_cook_no.setVisibility(View.VISIBLE);
		} else {
			bu.display(img_head1, order.getKitchener().getHead_small());
			tv_name.setText(order.getKitchener().getName());
			tv_service_for.setText(order.getKitchener().getService_for());
		}
		// Ingredient 0 shows that the cook buys the ingredients; any other value shows that they
		// are self-supplied.
		if (order.getIngredient() == 0) {
			tv_daimai.setText("代买食材");
		} else {
			tv_daimai.setText("自备食材");
		}
		// For example, a package named A priced 128 shows as "A/128元".
		tv_package1.setText(order.getPackage_name() + "/"
				+ order.getPackage_price() + "元");// 套餐名1/价格
		tv_time1.setText(ComUtil.FormatCalenderTime1(order.getDate()));

		// Spaces are removed before the length check, so a memo made only of spaces hides the memo
		// row.
		if (order.getMemo() != null
				&& order.getMemo().replace(" ", "").trim().length() > 0) {
			ll_meno.setVisibility(View.VISIBLE);
			tv_meno.setText(order.getMemo());
		} else {
			ll_meno.setVisibility(View.GONE);
		}
		setServiceAddressView();// 地址view
	}

	private void setServiceAddressView() {
		tv_user_name.setText(order.getName());
		tv_user_phone.setText(order.getPhone());
		// Area, community and door number are joined with no separator between them.
		tv_user_address.setText(order.getArea() + order.getCommunity()
				+ order.getDoor_number());
	}

	private void initView() {
		tv_alipay_youhui=(TextView) findViewById(R.id.tv_alipay_youhui);
		tv_weixin_youhui=(TextView) findViewById(R.id.tv_weixin_youhui);
		tv_daimai = (TextView) findViewById(R.id.tv_daimai);
		tv_service_for = (TextView) findViewById(R.id.tv_service_for);
		tv_tags_greed = (TextView) findViewById(R.id.tv_tags_greed);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		ll_cook_yes = (LinearLayout) findViewById(R.id.ll_cook_yes);
		ll_cook_no = (LinearLayout) findViewById(R.id.ll_cook_no);
		img_head1 = (ImageView) findViewById(R.id.img_head1);
		tv_package1 = (TextView) findViewById(R.id.tv_package1);
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_xianxia = (LinearLayout) findViewById(R.id.ll_xianxia);
		ll_xianxia.setOnClickListener(this);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_weixin.setOnClickListener(this);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_alipay.setOnClickListener(this);
		img_xianxia = (ImageView) findViewById(R.id.img_xianxia);
		img_alipay = (ImageView) findViewById(R.id.img_alipay);
		img_weixin = (ImageView) findViewById(R.id.img_weixin);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		ll_quan_xuan = (LinearLayout) findViewById(R.id.ll_quan_xuan);
		ll_quan_xuan.setOnClickListener(this);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_youhui_name = (TextView) findViewById(R.id.tv_youhui_name);
		img_youhui_tiao_jian = (ImageView) findViewById(R.id.img_youhui_tiao_jian);
		ll_meno = (LinearLayout) findViewById(R.id.ll_meno);
		tv_meno = (TextView) findViewById(R.id.tv_meno);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		// The order link row shows only for a fresh submission that did not come from the order
		// list, and the web flow always hides it.
		if (isprom && !isOrder) {
			ll_order.setVisibility(View.VISIBLE);
		} else {
			ll_order.setVisibility(View.GONE);
		}
		if (isweb) {
			ll_order.setVisibility(View.GONE);
		}
		initMemberView();
	}

	/**
	 * Binds the balance and open-membership rows; which of the two is visible is decided later in
	 * initMemberData.
	 */
	private void initMemberView() {
		ll_yes_member = (LinearLayout) findViewById(R.id.ll_yes_member);
		ll_yes_member.setOnClickListener(this);
		img_yes_member = (ImageView) findViewById(R.id.img_yes_member);
		ll_member_money_no=(LinearLayout) findViewById(R.id.ll_member_money_no);
		tv_member_money = (TextView) findViewById(R.id.tv_member_money);
		ll_no_member = (LinearLayout) findViewById(R.id.ll_no_member);
		ll_no_member.setOnClickListener(this);
	}

	/**
	 * Degree 0 marks a non-member: the loading dialog closes, the open-membership row is shown and
	 * WeChat is preselected. Any other degree shows the balance row and fetches the balance, and
	 * setYuE closes the dialog. Also rerun after the membership or recharge screen returns
	 * RESULT_OK on 555.
	 */
	private void initMemberData() {
		UserInfoMethod.getUserInfo(this, new UserInfoMethod.CallBack() {

			@Override
			public void onSuccess(UserInfo data) {
				if (data.getDegree() == 0) {
					dismissDialogLoading();
					ll_no_member.setVisibility(View.VISIBLE);
					ll_yes_member.setVisibility(View.GONE);
					// performClick goes through onClick's WeChat case, so isXianShang, the button
					// text, payType and the shown amount are all set together.
					ll_weixin.performClick();
				} else {
					memberType = data.getDegree();
					ll_no_member.setVisibility(View.GONE);
					ll_yes_member.setVisibility(View.VISIBLE);
					setYuE();// 余额
				}
			}

			@Override
			public void onFail() {
				dismissDialogLoading();
				MainToast.show(PayPromptlyActivity.this,
						getResources().getString(R.string.netFail),
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Parses the balance from data, then preselects a channel by comparing the balance to the
	 * order's pay price, not to priceAfterCoupon. For example, a balance of 50 against a price of
	 * 80 shows the shortage row and selects WeChat, while 100 against 80 selects balance payment.
	 */
	private void setYuE() {
		UserInfoMethod.getUserYuE(this, new UserInfoMethod.CallBackString() {

			@Override
			public void onSuccess(String result) {
				try {
					dismissDialogLoading();
					JSONObject jsonObject = new JSONObject(result);
					// Double.valueOf throws NumberFormatException if data is not a number, and
					// that is not caught by the JSONException handler.
					member_money=Double.valueOf(jsonObject.optString("data"));
					tv_member_money.setText("(￥"
							+ ComUtil.FormatDistance(member_money+"") + ")");
					if (member_money< Double.valueOf(order.getPay_price())) {
						img_yes_member.setVisibility(View.GONE);
						ll_member_money_no.setVisibility(View.VISIBLE);
						payType = 0;
						ImgPayType(img_weixin);
					} else {
						img_yes_member.setVisibility(View.VISIBLE);
						ll_member_money_no.setVisibility(View.GONE);
						payType = 2;
						ImgPayType(img_yes_member);
					}
					// With no coupon picked, the WeChat or Alipay award is subtracted from the pay
					// price, and the WeChat result is clamped at zero as in setPayMoney.
					if (priceAfterCoupon==-1) {
						if (payType==0) {
							if (LoadingActivity.welcome!=null && LoadingActivity.welcome.getAwards()!=null && LoadingActivity.welcome.getAwards().getWeixin()!=null) {
								// For example, a pay price of 30 with an award of 5 shows 25, and
								// an award of 40 shows 0.
								tv_pay_money
								.setText(ComUtil
										.FormatDistance((Math.max(0, Double.valueOf(order.getPay_price())-LoadingActivity.welcome.getAwards().getWeixin().getPrice())+"")));
							}else {
								tv_pay_money
								.setText(ComUtil
										.FormatDistance(order
												.getPay_price()));
							}
						}else if (payType==1) {
							if (LoadingActivity.welcome.getAwards().getAlipay()!=null) {
								tv_pay_money
								.setText(ComUtil
										.FormatDistance((Double.valueOf(order.getPay_price())-LoadingActivity.welcome.getAwards().getAlipay().getPrice()+"")));
							}else {
								tv_pay_money
								.setText(ComUtil
										.FormatDistance(order
												.getPay_price()));
							}
						}else {
							// Balance payment shows the plain pay price with no award taken off.
							tv_pay_money
							.setText(ComUtil
									.FormatDistance(order
											.getPay_price()));
						}
					} else {
						// With a coupon picked, clicking the row reuses setPayMoney, which
						// subtracts the award from priceAfterCoupon.
						if (payType==0) {
							if (LoadingActivity.welcome.getAwards().getWeixin()!=null) {
								ll_weixin.performClick();
							}else {
								tv_pay_money
								.setText(ComUtil
										.FormatDistance(priceAfterCoupon+""));
							}
						}else if (payType==1) {
							if (LoadingActivity.welcome.getAwards().getAlipay()!=null) {
								ll_alipay.performClick();
							}else {
								tv_pay_money
								.setText(ComUtil
										.FormatDistance(priceAfterCoupon+""));
							}
						}else {
							tv_pay_money
							.setText(ComUtil
									.FormatDistance(priceAfterCoupon+""));
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
				dismissDialogLoading();
				MainToast.show(PayPromptlyActivity.this,
						getResources().getString(R.string.netFail),
						Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Until the order has loaded only back works: every other row reads the order.
		if (order == null && v.getId() != R.id.btn_back) {
			return;
		}
		// Each case that picks a channel sets isXianShang, the check icon, the button text and
		// payType, then refreshes the amount, so btn_ok always acts on the latest choice.
		switch (v.getId()) {
		// Leaves by finishing when it came from the web flow or the order list. Otherwise it opens
		// MainTWo with isgoorder=true and leaves this screen in place.
		case R.id.btn_back:
			if (isweb) {
				finish();
			}else {
				if (isOrder) {
					finish();
				} else {
					Intent intent = new Intent(PayPromptlyActivity.this, MainTWo.class);
					intent.putExtra("isgoorder", true);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_weixin:
			isXianShang = true;
			ImgPayType(img_weixin);
			btn_ok.setText("立即支付");
			payType = 0;
			setPayMoney();
			break;
		case R.id.ll_alipay:
			isXianShang = true;
			ImgPayType(img_alipay);
			btn_ok.setText("立即支付");
			payType = 1;
			setPayMoney();
			break;
		case R.id.btn_ok:
			// Online payment first checks the loaded order's status. While it is still waiting for
			// payment, the pay_method sent is 1 for WeChat, 2 for Alipay and 3 for balance. Any
			// other status goes straight to the success screen.
			if (isXianShang) {
				if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_WAITING_PAY) {
					if (payType == 0) {
						// 微信支付
						updateOrder("1");
					} else if (payType == 1) {
						// 支付宝
						updateOrder("2");
					} else if (payType == 2) {
						// 支付余额
						updateOrder("3");
					}
				} else {
					Intent intent = new Intent(this, HotPrompOkActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("ispackage", true);
					intent.putExtra("isXianShang", isXianShang);
					startActivity(intent);
				}
			} else {
				// Offline submission posts pay_type 1 together with the current coupon_id, then
				// shows the success screen or returns the result to the web caller.
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", order.getId());
				map.put("pay_type", "1");// 线下支付
				map.put("coupon_id", coupon_id);
				showDialogLoading();
				NetUtil.post(PayPromptlyActivity.this,
						"https://www.dinner-service.example/api/bespeak/pay/set_type", map,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								dismissDialogLoading();
								MainToast.show(PayPromptlyActivity.this,
										getResources()
												.getString(R.string.netFail),
										Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								dismissDialogLoading();
								try {
									JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(arg0.result));
									if (jsonObject.getInt("code") == Constant.RESULT_OK) {
										if (isweb) {
											Intent data = new Intent();
											data.putExtra("issuccess", true);
											setResult(RESULT_OK, data);
											finish();
										}else {
											Intent intent = new Intent(
													PayPromptlyActivity.this,
													HotPrompOkActivity.class);
											intent.putExtra("orderid", orderid);
											intent.putExtra("ispackage", true);
											intent.putExtra("isXianShang",
													isXianShang);
											startActivity(intent);
										}
									} else {
										MainToast
												.show(PayPromptlyActivity.this,
														jsonObject
																.optString("error"),
														Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.ll_yes_member:
			// Balance payment is allowed when the balance covers the coupon-adjusted price, or the
			// plain pay price when no coupon was picked. Otherwise the user is sent to recharge, and
			// the result comes back on request 555.
			if (member_money>=priceAfterCoupon && priceAfterCoupon!=-1) {
				isXianShang = true;
				ImgPayType(img_yes_member);
				btn_ok.setText("立即支付");
				payType=2;
				setPayMoney();
			}else {
				if (priceAfterCoupon==-1 && member_money>= Double.valueOf(order.getPay_price())) {
					isXianShang = true;
					ImgPayType(img_yes_member);
					btn_ok.setText("立即支付");
					payType=2;
					setPayMoney();
				} else {
					Intent intent = new Intent(this, MemberTypeActivity.class);
					intent.putExtra("ispayprompty", true);
					intent.putExtra("isMemberRecharege", true);
					startActivityForResult(intent, 555);
				}
			}
			break;
		case R.id.ll_xianxia:
			// Offline shows the coupon-adjusted price, or the pay price, with no channel award,
			// and sets isXianShang to false so btn_ok takes the offline branch.
			if (priceAfterCoupon==-1) {
				tv_pay_money.setText(ComUtil
						.FormatDistance(order.getPay_price()));
			}else {
				tv_pay_money.setText(ComUtil
						.FormatDistance(priceAfterCoupon+""));
			}
			ImgPayType(img_xianxia);
			isXianShang = false;
			btn_ok.setText("立即提交");
			break;
		// Opens membership signup; a RESULT_OK on 555 reloads member data through
		// onActivityResult.
		case R.id.ll_no_member:
			Intent intent = new Intent(this, MemberTypeActivity.class);
			intent.putExtra("ispayprompty", true);
			startActivityForResult(intent, 555);
			break;
		// The picker gets the order id and the last picked index; its result arrives on 333.
		case R.id.ll_quan_xuan:
			Intent quanIntent = new Intent(this, YouHuiMaActivity.class);
			quanIntent.putExtra("order_id",order.getId());
			quanIntent.putExtra("index_item", index_item);
			startActivityForResult(quanIntent, 333);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the amount due for the selected channel. The base is priceAfterCoupon when a coupon was picked on
	 * this screen, otherwise the order's pay price. The WeChat or Alipay award is then subtracted
	 * and the result is clamped at zero. For example, 75 - 5 = 70, and 3 - 5 becomes 0.
	 */
	private void setPayMoney() {
		if (priceAfterCoupon==-1) {
			if (payType==0) {
				if (LoadingActivity.welcome.getAwards()!=null && LoadingActivity.welcome.getAwards().getWeixin()!=null) {
					// channelPrice is a local, so the field priceAfterCoupon stays -1.
					double channelPrice=Double.valueOf(order.getPay_price())-LoadingActivity.welcome.getAwards().getWeixin().getPrice();
					if (channelPrice<0) {
						channelPrice=0.0;
					}
					tv_pay_money
					.setText(ComUtil
							.FormatDistance(channelPrice+""));
				}else {
					tv_pay_money
					.setText(ComUtil
							.FormatDistance(order
									.getPay_price()));
				}
			}else if (payType==1) {
				if (LoadingActivity.welcome.getAwards()!=null && LoadingActivity.welcome.getAwards().getAlipay()!=null) {
					double channelPrice=Double.valueOf(order.getPay_price())-LoadingActivity.welcome.getAwards().getAlipay().getPrice();
					if (channelPrice<0) {
						channelPrice=0.0;
					}
					tv_pay_money
					.setText(ComUtil
							.FormatDistance(channelPrice+""));
				}else {
					tv_pay_money
					.setText(ComUtil
							.FormatDistance(order
									.getPay_price()));
				}
			}else {
				// Balance payment shows the base price unchanged; only the two online channels get
				// an award.
				tv_pay_money.setText(ComUtil
						.FormatDistance(order.getPay_price()));
			}
		} else {
			if (payType == 0) {
				if (LoadingActivity.welcome.getAwards().getWeixin() != null) {
					double channelPrice=priceAfterCoupon-LoadingActivity.welcome.getAwards().getWeixin().getPrice();
					if (channelPrice<0) {
						channelPrice=0;
					}
					tv_pay_money.setText(ComUtil.FormatDistance(channelPrice + ""));
				} else {
					tv_pay_money.setText(ComUtil.FormatDistance(priceAfterCoupon + ""));
				}
			}else if (payType == 1) {
				if (LoadingActivity.welcome.getAwards().getAlipay() != null) {
					double channelPrice=priceAfterCoupon-LoadingActivity.welcome.getAwards().getAlipay().getPrice();
					if (channelPrice<0) {
						channelPrice=0;
					}
					tv_pay_money.setText(ComUtil.FormatDistance(channelPrice + ""));
				} else {
					tv_pay_money.setText(ComUtil.FormatDistance(priceAfterCoupon + ""));
				}
			}else {
				tv_pay_money.setText(ComUtil.FormatDistance(priceAfterCoupon + ""));
			}
		}
	}

	/**
	 * Resets all four channel icons to unselected and then marks the given one, so only one ever
	 * looks selected. It does not change payType; callers set that themselves.
	 */
	private void ImgPayType(ImageView img) {
		img_yes_member.setImageResource(R.drawable.icon_select);
		img_weixin.setImageResource(R.drawable.icon_select);
		img_xianxia.setImageResource(R.drawable.icon_select);
		img_alipay.setImageResource(R.drawable.icon_select);
		img.setImageResource(R.drawable.icon_select_p);
	}

	/**
	 * Charges the balance by posting the order id. On success it sets AppShareData.isPersonFrag
	 * and opens the success screen, or returns issuccess to the web caller. It uses cusProDialog,
	 * not the base loading dialog.
	 */
	private void payMember() {
		cusProDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", orderid);
		NetUtil.post(this, "https://www.dinner-service.example/api/bespeak/pay/balance", map,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						cusProDialog.dismiss();
						MainToast.show(PayPromptlyActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						cusProDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									NetUtil.unescapeUnicode(arg0.result));
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								if (isweb) {
									Intent data = new Intent();
									data.putExtra("issuccess", true);
									setResult(RESULT_OK, data);
									finish();
								}else {
									AppShareData.isPersonFrag=true;
									Intent intent = new Intent(
											PayPromptlyActivity.this,
											HotPrompOkActivity.class);
									intent.putExtra("orderid", orderid);
									intent.putExtra("ispackage", true);
									intent.putExtra("isXianShang", isXianShang);
									startActivity(intent);
								}
							} else {
								MainToast.show(PayPromptlyActivity.this,
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(PayPromptlyActivity.this,
									getResources().getString(R.string.app_error),
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Fetches the signed Alipay order string from the server, which is returned in data, and then
	 * hands it to payAlipayYes. This response is unescaped with the Alipay-specific NetUtil
	 * variant.
	 */
	private void payWithAlipay() {
		String url = "https://www.dinner-service.example/api/bespeak/pay/prepay/alipay/"
				+ order.getId();
		cusProDialog.show();
		NetUtil.get(this, url, 100, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				cusProDialog.dismiss();
				MainToast.show(PayPromptlyActivity.this,
						getResources().getString(R.string.netFail),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				cusProDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(
							NetUtil.unescapeUnicodealipay(arg0.result));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						// Alipay's result comes through the handler, so onResume must not
						// read this payment as failed.
						code = -10000;
						payAlipayYes(jsonObject.optString("data"));
					} else {
						MainToast.show(PayPromptlyActivity.this,
								jsonObject.optString("error"),
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MainToast.show(PayPromptlyActivity.this, "服务器忙",
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Message id that ties the worker thread's Alipay result to the handler.
	 */
	private static final int RQF_PAY = 290;
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and can start activities.
	 * The raw result goes into the static Result.sResult, which Result.isSucc then reads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				Result.sResult = (String) msg.obj;
				if (Result.isSucc()) {
					if (isweb) {
						Intent data = new Intent();
						data.putExtra("issuccess", true);
						setResult(RESULT_OK, data);
						finish();
					}else {
						code = -10000;
						Intent intent = new Intent(PayPromptlyActivity.this,
								HotPrompOkActivity.class);
						intent.putExtra("orderid", orderid);
						intent.putExtra("ispackage", true);
						intent.putExtra("isXianShang", isXianShang);
						startActivity(intent);
					}
				} else {
					MainToast.show(PayPromptlyActivity.this, "支付未成功",
							Toast.LENGTH_SHORT);
				}

				break;
			default:
				break;
			}
		};
	};

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
	 * result string to the handler.
	 */
	private void payAlipayYes(final String info) {
		new Thread() {
			public void run() {
				PayTask aliPay = new PayTask(PayPromptlyActivity.this);
				String result = aliPay.pay(info);
				Message msg = handler.obtainMessage(RQF_PAY);
				msg.obj = result;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Fetches WeChat prepay data for the order. The response is parsed once to check code and once
	 * more by GetPrepayIdResult, then the request is handed to WeChat. The outcome is later read
	 * from code in onResume.
	 */
	private void payWeixin() {
		String url = "https://www.dinner-service.example/api/bespeak/pay/prepay/weixin/"
				+ order.getId();
		cusProDialog.show();
		NetUtil.get(this, url, 100, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				cusProDialog.dismiss();
				MainToast.show(PayPromptlyActivity.this,
						getResources().getString(R.string.netFail),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				cusProDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(arg0.result));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
						prepayIdResult.parseFrom(NetUtil.unescapeUnicode(arg0.result));
						sendPayReq(prepayIdResult);
					} else {
						MainToast.show(PayPromptlyActivity.this,
								jsonObject.optString("error"),
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MainToast.show(PayPromptlyActivity.this, "服务器忙",
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 支付
	 * 
	 * @param pay_method
	 *            1微信支付，2支付宝3支付余额
	 */
	private void updateOrder(String pay_method) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", order.getId());
		map.put("pay_type", "2");// 在线支付
		map.put("coupon_id", coupon_id);
		map.put("pay_method", pay_method);
		NetUtil.post(PayPromptlyActivity.this,
				"https://www.dinner-service.example/api/bespeak/pay/set_type", map,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showDialogLoading();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissDialogLoading();
						MainToast.show(PayPromptlyActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissDialogLoading();
						try {
							JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(arg0.result));
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								isUpdate = false;
								// The balance is charged server-side in payMember, so the shared
								// code flag is only armed for the external WeChat and Alipay
								// flows (payWithAlipay disarms it again).
								if (!"3".equals(pay_method)) {
									code = 100;
								}
								// Parsed into a separate object, so the order shown on screen
								// keeps its loaded values.
								Order orderback = new Order();
								JSONObject data = jsonObject
										.getJSONObject("data");
								orderback.parseJson(data);
								if (Integer.parseInt(orderback.getStatus()) == Constant.BESPEAK_WAITING_PAY) {
									if (payType == 0) {
										payWeixin();
									} else if (payType == 1) {
										payWithAlipay();
									}else if (payType == 2) {
										payMember();
									}
								} else {
									// Any other status means no payment is left to make, so the
									// success path runs at once and code is reset.
									if (isweb) {
										Intent intent = new Intent();
										intent.putExtra("issuccess", true);
										setResult(RESULT_OK, intent);
										finish();
									}else {
										code = -10000;
										Intent intent = new Intent(
												PayPromptlyActivity.this,
												HotPrompOkActivity.class);
										intent.putExtra("orderid", orderid);
										intent.putExtra("ispackage", true);
										intent.putExtra("isXianShang",
												isXianShang);
										startActivity(intent);
									}
								}
							} else {
								MainToast.show(PayPromptlyActivity.this,
										jsonObject.optString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 11111 is login, 555 is membership or recharge, and 333 is the coupon picker.
		if (requestCode == 11111) {
			if (resultCode == RESULT_OK) {
				checkNet();
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
		if (requestCode == 555) {
			if (resultCode == RESULT_OK) {
				initMemberData();
			}
		}
		if (requestCode == 333) {
			if (resultCode == RESULT_OK) {
				quanResults = (QuanResults) data.getExtras().getSerializable(
						"quanResults");
				index_item=data.getExtras().getInt("index");
				if (quanResults != null) {
					// When the order already carries a coupon, its discount is added back so the
					// new discount is taken from the price before it. For example, pay price 70
					// with an attached 10 gives 80; a new coupon of 15 then leaves 65.
					double priceBeforeCoupon;
					if (order.getQuanResults()!=null && order.getQuanResults().getCoupon()!=null) {
						priceBeforeCoupon=Double.valueOf(order.getPay_price())+Double.valueOf(order.getQuanResults().getCoupon().getDiscount());
					} else {
						priceBeforeCoupon=Double.valueOf(order.getPay_price());
					}
					priceAfterCoupon=priceBeforeCoupon-Double.valueOf(quanResults.getDiscount());
					// The balance is compared before the clamp below, and this sets payType to
					// WeChat or balance whatever channel was selected before.
					if (member_money<priceAfterCoupon) {
						img_yes_member.setVisibility(View.GONE);
						ll_member_money_no.setVisibility(View.VISIBLE);
						payType=0;
						ImgPayType(img_weixin);
					}else {
						img_yes_member.setVisibility(View.VISIBLE);
						ll_member_money_no.setVisibility(View.GONE);
						payType=2;
						ImgPayType(img_yes_member);
					}
					// A coupon larger than the price gives 0; for example, 20 - 30 becomes 0.
					if (priceAfterCoupon<=0) {
						priceAfterCoupon=0;
					}
					// The new id replaces any coupon attached earlier, so submitting sends only
					// the picked one.
					coupon_id = quanResults.getId();
					if (isXianShang) {
						if (payType==0) {
							if (LoadingActivity.welcome.getAwards().getWeixin()!=null) {
								double channelPrice=priceAfterCoupon-LoadingActivity.welcome.getAwards().getWeixin().getPrice();
								if (channelPrice<0) {
									channelPrice=0;
								}
								tv_pay_money.setText(ComUtil.FormatDistance(channelPrice
										+ ""));
							}else {
								tv_pay_money.setText(ComUtil.FormatDistance(priceAfterCoupon
										+ ""));
							}
						}else if (payType==1) {
							if (LoadingActivity.welcome.getAwards().getAlipay()!=null) {
								double channelPrice=priceAfterCoupon-LoadingActivity.welcome.getAwards().getAlipay().getPrice();
								if (channelPrice<0) {
									channelPrice=0;
								}
								tv_pay_money.setText(ComUtil.FormatDistance(channelPrice
										+ ""));
							}else {
								tv_pay_money.setText(ComUtil.FormatDistance(priceAfterCoupon
										+ ""));
							}
						}else {
							tv_pay_money.setText(ComUtil.FormatDistance(priceAfterCoupon
									+ ""));
						}
					}else {
						// Re-runs the offline branch so the shown price uses priceAfterCoupon and carries no
						// online award.
						ll_xianxia.performClick();
					}
					tv_youhui_name.setText("省"+quanResults.getDiscount()+"元("+quanResults.getCoupon().getName()+")");
				} else {
					// A null coupon from the picker clears the choice: the price falls back to the
					// pay price, coupon_id becomes empty, and the usable count is fetched again.
					priceAfterCoupon=-1;
					if (isXianShang) {
						setPayMoney();
					}else {
						ll_xianxia.performClick();
					}
					coupon_id = "";
					getQuanShu();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as btn_back: finishes for the web flow or the order list, and otherwise
		// opens MainTWo with isgoorder=true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isweb) {
				finish();
			}else {
				if (isOrder) {
					finish();
				} else {
					Intent intent = new Intent(PayPromptlyActivity.this, MainTWo.class);
					intent.putExtra("isgoorder", true);
					startActivity(intent);
				}
			}
		}
		// Back is consumed here; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies the server-signed prepay fields into a WeChat PayReq. appId and partnerId are fixed
	 * strings, and packageValue is always "Sign=WXPay". The sign is the server's signature, taken
	 * as it is.
	 */
	private void sendPayReq(GetPrepayIdResult result) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = result.prepayId;
		req.nonceStr = result.noncestr;
		req.timeStamp = result.timestamp;
		req.packageValue = "Sign=WXPay";
		req.sign = result.sign;
		api.sendReq(req);
	}

	/**
	 * Holds the prepay fields read from the prepay response's data object, with the outcome of
	 * parsing in localRetCode.
	 */
	private static class GetPrepayIdResult {
		public String prepayId;
		public String sign;
		public String noncestr;
		public String timestamp;
		public int errCode;
		public String errMsg;

		/**
		 * ERR_OTHER until parseFrom runs.
		 */
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		public GetPrepayIdResult() {
		}

		/**
		 * A null or empty string gives ERR_JSON. errcode and errmsg are read after the data
		 * fields, so a response without them throws into the catch and ends as ERR_JSON even when
		 * prepayId was already filled.
		 */
		public void parseFrom(String content) {
			if (content == null || content.length() <= 0) {
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			} else {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("data")) {
						prepayId = json.getJSONObject("data")
								.getString("prepayid");
						sign = json.getJSONObject("data").getString("sign");
						noncestr = json.getJSONObject("data").getString(
								"noncestr");
						timestamp = json.getJSONObject("data").getString(
								"timestamp");
						localRetCode = LocalRetCode.ERR_OK;
					} else {
						localRetCode = LocalRetCode.ERR_JSON;
					}
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");

				} catch (Exception e) {
					localRetCode = LocalRetCode.ERR_JSON;
				}
			}
		}

	}

	/**
	 * Result codes for GetPrepayIdResult.parseFrom.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// code is a static shared flag. 0 counts as a finished payment, -10000 means nothing
		// pending, and any other value (such as the 100 set before a WeChat payment) counts as a
		// payment that did not succeed. The sibling screens' flags are reset at the
		// same time so they do not react to the same result.
		if (code == 0) {
			code = -10000;
			MemberDetailActivity.code = -10000;
			PayPromptlyPrivateActivity.code = -10000;
			if (isweb) {
				Intent data = new Intent();
				data.putExtra("issuccess", true);
				setResult(RESULT_OK, data);
				finish();
			}else {
				Intent intent = new Intent(this, HotPrompOkActivity.class);
				intent.putExtra("orderid", orderid);
				intent.putExtra("ispackage", true);
				intent.putExtra("isXianShang", isXianShang);
				startActivity(intent);
			}
		} else if (code != -10000) {
			code = -10000;
			MemberDetailActivity.code = -10000;
			PayPromptlyPrivateActivity.code = -10000;
			// 支付未成功
			MainToast.show(this, "支付未成功", Toast.LENGTH_SHORT);
			// Reloads the order, so the screen shows its current status after the failed attempt.
			checkNet();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so analytics records the time spent on this screen.
		MobclickAgent.onPause(this);
	}
}
