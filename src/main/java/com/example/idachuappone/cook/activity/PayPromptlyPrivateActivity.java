/*
 * Runs the payment screen for a private-chef booking. It loads a server-wide discount, then the
 * order, the promotional awards and the user's member balance, and lets the user pick WeChat,
 * Alipay, member balance or offline payment, in full or as a deposit. Loading is a chain of
 * callbacks: getDiscount leads to initDiscount, which calls setOrder, which fills the view through
 * initData and initMemberData, and setYuE then picks a default method from the balance. Confirming
 * first records the method on the server in updateOrder and only then starts the matching SDK or
 * balance charge. Alipay results come back through handler, and WeChat results through the static
 * code that onResume checks.
 */
package com.example.idachuappone.cook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.example.idachuappone.person.activity.MemberDetailActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.person.activity.WebViewActivity;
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
 * 支付页面
 */
public class PayPromptlyPrivateActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Shared payment marker, which onResume also resets on MemberDetailActivity and
	 * PayPromptlyActivity. -10000 means nothing is pending. btn_ok and updateOrder set 100 before
	 * leaving for an external payment, so onResume reports failure unless the value has become 0,
	 * which it treats as success. No method in this class assigns 0.
	 */
	public static int code = -10000;
	private Button btn_back;
	private CusProSmallBgDialog cusProDialog;
	private IWXAPI api;
	private LinearLayout ll_cook_no, ll_cook_yes, ll_order, ll_xianxia,
			ll_alipay, ll_weixin;
	private ImageView img_head1, img_xianxia, img_alipay, img_youhui_tiao_jian,
			img_weixin, img_yes_member;
	private TextView tv_package1, tv_time1, tv_name, tv_pay_money,
			tv_user_name, tv_user_phone, tv_user_address, tv_weixin_youhui,
			tv_daimai, tv_alipay_youhui, tv_service_for, tv_tags_greed,
			tv_youhui_name, tv_member_money, tv_meno;
	/**
	 * True for the online channels (WeChat, Alipay, balance). The offline row sets it false, which
	 * makes btn_ok post an offline pay_type instead of paying. It is also forwarded to the result
	 * screen.
	 */
	private boolean isXianShang = true;
	private Button btn_ok;
	private RelativeLayout rl_pay_type;
	/**
	 * Decides which of payWeixin, payWithAlipay or payMember runs after a successful updateOrder.
	 * setPayMoney charges the undiscounted price only when it is 2.
	 */
	private int payType = 0;// 0代表微信 1代表支付宝 2代表会员卡余额支付
	private boolean isOrder;
	private String orderid;
	private Order order;
	private BitmapUtils bu;
	private LinearLayout ll_yes_member, ll_no_member, ll_member_money_no, ll_meno;
	public double member_money;
	private TextView tv_member_xieyi;
	/**
	 * Cleared after the first successful updateOrder. A later Alipay confirm on an order whose
	 * pay_type is 0 then goes straight to payWithAlipay instead of posting the method again.
	 */
	private boolean isUpdate = true;
	/**
	 * -1 means no coupon was picked on this screen. Otherwise it holds the order price with the
	 * picked coupon, floored at 0 in onActivityResult, and several branches show it instead of the
	 * discounted price.
	 */
	private double priceAfterCoupon = -1;
	private QuanResults quanResults;
	private TextView discount, title1, title2, tv_discount2, titleView;
	private RelativeLayout rl_partpay, rl_allpay;
	private boolean pay_all = true;
	/**
	 * Discount on a ten-point scale, applied as price * discountValue / 10: 10 charges full price,
	 * 9 charges 90%, and the deposit card forces 5 for half.
	 */
	private float discountValue = 0;
	private int memberType;
	private float priceValue = 0;
	/**
	 * "1" when the deposit card is chosen, "0" for full payment. It is sent to the prepay and
	 * balance endpoints, and it makes setPayMoney discount even balance payments.
	 */
	private String is_deposit = "0";
	/**
	 * Keeps the server discount so the full-payment card can restore it after the deposit card
	 * overwrote discountValue with 5.
	 */
	private float discountValue_old = 0;// 原始的折扣
	/**
	 * Multiplier on pay_price for the balance check in the member row: 1 for full payment, 0.5 for
	 * deposit.
	 */
	private float halfPrice = 1;
	private String coupon_id;
	private View view_private;
	private boolean isHuiyuan = false;//是不是菁英会会员
	/**
	 * Set to 2 when setYuE renders a balance payment; the full-payment card then shows the
	 * undiscounted pay_price.
	 */
	private int oldPayType = 3;//是原来的支付方式
	/**
	 * Position returned by YouHuiMaActivity with the last coupon choice and sent back to it on the
	 * next open.
	 */
	private int index_item = -1;
	/**
	 * Message code the Alipay worker thread uses to hand its result to handler.
	 */
	private static final int RQF_PAY = 290;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may start activities and show toasts.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				// The raw SDK result is stored in the static Result.sResult before isSucc reads
				// it, so these two calls must stay in this order.
				Result.sResult = (String) msg.obj;
				if (Result.isSucc()) {
					// Clearing the marker keeps onResume from reporting a failure for this
					// attempt.
					code = -10000;
					Intent intent = new Intent(PayPromptlyPrivateActivity.this,
							HotPrompOkActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("ispackage", true);
					intent.putExtra("isPrivate", true);
					intent.putExtra("isXianShang", isXianShang);
					startActivity(intent);
				} else {
					MainToast.show(PayPromptlyPrivateActivity.this, "支付未成功", Toast.LENGTH_SHORT);
				}
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_promptly_private);
		// The WeChat API handle is created and registered once here; sendPayReq reuses it for
		// every WeChat payment.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		// isorder tells whether the screen was opened from an existing order. It decides whether
		// back finishes or goes to MainTWo, and initDiscount hides the order views when it is set.
		isOrder = getIntent().getBooleanExtra("isorder", false);
		orderid = getIntent().getStringExtra("orderid");
		cusProDialog = new CusProSmallBgDialog(this);
		bu = BitmapUtilHelper.createBitmapUtil(PayPromptlyPrivateActivity.this);
		initView();
		// checkNet starts the loading chain; the order is not fetched until the discount request
		// succeeds.
		checkNet();

	}

	/**
	 * 检测网络
	 */
	private void checkNet() {
		// With no network only a toast appears and order stays null, so onClick ignores everything
		// but back and the agreement link.
		if (!CheckUtil.checkNet(this)) {
			MainToast
					.show(PayPromptlyPrivateActivity.this, getResources()
							.getString(R.string.txt_network), Toast.LENGTH_SHORT);
		} else {
			getDiscount();
		}
	}

	private void setOrder(String id) {
		// Loads the booking by id and fills the screen; priceValue takes the package price, which
		// setPayMoney later scales. If the cached welcome data already has a WeChat award, the
		// order is shown at once. Otherwise initIsWeiXinJIan fetches welcome data and shows the
		// order from its callbacks.
		NetUtil.get(PayPromptlyPrivateActivity.this, "https://www.cook-service.example/api/bespeak/view/" + id, 100,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> info) {
						try {
							JSONObject jo = new JSONObject(NetUtil
									.unescapeUnicode(info.result));
							if (jo.getInt("code") == Constant.RESULT_OK) {
								order = new Order();
								order = order.parseJson(jo.getJSONObject("data"));
								priceValue = Float.parseFloat(order
										.getPackage_price());
								if (LoadingActivity.welcome != null
										&& LoadingActivity.welcome
												.getAwards() != null
										&& LoadingActivity.welcome.getAwards()
												.getWeixin() != null) {
									initData();
									initMemberData();
								} else {
									initIsWeiXinJIan();
								}
								// The Alipay award label is handled on its own and does not hold
								// up the order display.
								if (LoadingActivity.welcome != null
										&& LoadingActivity.welcome
												.getAwards() != null
										&& LoadingActivity.welcome.getAwards()
												.getAlipay() != null) {
									tv_alipay_youhui.setVisibility(View.VISIBLE);
									tv_alipay_youhui.setText("("
											+ LoadingActivity.welcome
													.getAwards().getAlipay()
													.getText() + ")");
								} else {
									initIsAlipayJIan();
								}
							} else {
								MainToast
										.show(PayPromptlyPrivateActivity.this,
												jo.optString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Both dismissals are needed: dismissDialogLoading closes the inherited
						// loader, and cusProDialog is the dialog getDiscount opened.
						dismissDialogLoading();
						cusProDialog.dismiss();
						MainToast.show(PayPromptlyPrivateActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Refreshes the cached welcome data in LoadingActivity.welcome and shows or hides the Alipay
	 * award label from it. A failed request leaves the label as it was, and a parse exception
	 * shows its message as a toast.
	 */
	private void initIsAlipayJIan() {
		NetUtil.get(PayPromptlyPrivateActivity.this, "https://www.cook-service.example/api/welcome", 100,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> info) {
						String result = NetUtil.unescapeUnicode(info.result);
						WelcomeDto welcomeDto = new WelcomeDto();
						try {
							LoadingActivity.welcome = welcomeDto.getWelcome(
									PayPromptlyPrivateActivity.this, result);
							if (LoadingActivity.welcome.getAwards()
									.getAlipay() != null) {
								tv_alipay_youhui.setVisibility(View.VISIBLE);
								tv_alipay_youhui.setText("("
										+ LoadingActivity.welcome.getAwards()
												.getAlipay().getText() + ")");
							} else {
								tv_alipay_youhui.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							MainToast.show(PayPromptlyPrivateActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
						}

					}
				});
	}

	/**
	 * Works like initIsAlipayJIan but for the WeChat award. It continues the loading chain with
	 * initData and initMemberData on success and also on network failure, so only an exception
	 * while parsing stops the order from rendering.
	 */
	private void initIsWeiXinJIan() {

		NetUtil.get(PayPromptlyPrivateActivity.this, "https://www.cook-service.example/api/welcome", 100,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 没有欢迎数据时，订单照常显示，只是没有微信优惠
						initData();
						initMemberData();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> info) {
						String result = NetUtil.unescapeUnicode(info.result);
						WelcomeDto welcomeDto = new WelcomeDto();
						try {
							LoadingActivity.welcome = welcomeDto.getWelcome(
									PayPromptlyPrivateActivity.this, result);
							if (LoadingActivity.welcome.getAwards()
									.getWeixin() != null) {
								tv_weixin_youhui.setText("("
										+ LoadingActivity.welcome.getAwards()
												.getWeixin().getText() + ")");
								tv_weixin_youhui.setVisibility(View.VISIBLE);
							} else {
								tv_weixin_youhui.setVisibility(View.GONE);
							}

							initData();
							initMemberData();
						} catch (Exception e) {
							MainToast.show(PayPromptlyPrivateActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
						}

					}
				});
	}

	/**
	 * Fills the order summary, showing pay_price scaled by the server discount: pay_price 200 with
	 * discountValue 9 shows 180. When the order's pay_type is non-zero and it carries a coupon,
	 * the coupon id is kept in coupon_id so updateOrder resends it.
	 */
	private void initData() {
		if (Integer.parseInt(order.getPay_type()) != 0) {
			if (order.getQuanResults() != null
					&& order.getQuanResults().getId() != null) {
				coupon_id = order.getQuanResults().getId();
				tv_youhui_name.setText("省"
						+ order.getQuanResults().getDiscount() + "元("
						+ order.getQuanResults().getCoupon().getName() + ")");
			}

			tv_pay_money
					.setText(ComUtil.FormatDistance(Float.parseFloat(order.getPay_price())
							* discountValue / 10 + ""));
		} else {
			tv_pay_money
					.setText(ComUtil.FormatDistance(Float.parseFloat(order.getPay_price())
							* discountValue / 10 + ""));
		}
		// Ingredient 0 is labelled as buy-for-me ingredients, and any other value as
		// self-supplied.
		if (order.getIngredient() == 0) {
			tv_daimai.setText("代买食材");
		} else {
			tv_daimai.setText("自备食材");
		}
		tv_package1.setText(order.getPackage_name() + "/"
				+ order.getPackage_price() + "元");
		tv_time1.setText(ComUtil.FormatCalenderTime1(order.getDate()));
		// Spaces are removed before the length test, so a memo made only of spaces hides the memo
		// row.
		if (order.getMemo() != null
				&& order.getMemo().replace(" ", "").trim().length() > 0) {
			ll_meno.setVisibility(View.VISIBLE);
			tv_meno.setText((order.getMemo()));
		} else {
			ll_meno.setVisibility(View.GONE);
		}

		setServiceAddressView();

	}

	/**
	 * 设置服务地址
	 */
	private void setServiceAddressView() {
		tv_user_name.setText(order.getName());
		tv_user_phone.setText(order.getPhone());
		tv_user_address.setText(order.getArea() + order.getCommunity()
				+ order.getDoor_number());

	}

	/**
	 * Binds views and registers this activity as the click listener for the payment rows, back,
	 * confirm, coupon picker and agreement link, so all of these go through onClick. The deposit
	 * and full cards get their own listeners later, in initDiscount.
	 */
	private void initView() {
		titleView = (TextView)findViewById(R.id.titleView);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		view_private = findViewById(R.id.view_private);
		tv_alipay_youhui = (TextView) findViewById(R.id.tv_alipay_youhui);
		tv_weixin_youhui = (TextView) findViewById(R.id.tv_weixin_youhui);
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
		rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
		rl_pay_type.setOnClickListener(this);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_youhui_name = (TextView) findViewById(R.id.tv_youhui_name);
		findViewById(R.id.ll_quan_xuan).setOnClickListener(this);

		tv_member_xieyi = (TextView) findViewById(R.id.tv_member_xieyi);
		tv_member_xieyi.setOnClickListener(this);
		
		
		ll_meno = (LinearLayout) findViewById(R.id.ll_meno);
		tv_meno = (TextView) findViewById(R.id.tv_meno);
		
		rl_partpay = (RelativeLayout) findViewById(R.id.rl_partpay);
		rl_allpay = (RelativeLayout) findViewById(R.id.rl_allpay);

		title1 = (TextView) findViewById(R.id.titl1);
		title2 = (TextView) findViewById(R.id.titl2);
		tv_discount2 = (TextView) findViewById(R.id.tv_discount2);

		initMemberView();
	}

	/**
	 * Binds the balance rows: the member row selects balance payment or opens recharge, and the
	 * non-member row opens the membership screen.
	 */
	private void initMemberView() {
		ll_yes_member = (LinearLayout) findViewById(R.id.ll_yes_member);
		ll_yes_member.setOnClickListener(this);
		img_yes_member = (ImageView) findViewById(R.id.img_yes_member);

		ll_member_money_no = (LinearLayout) findViewById(R.id.ll_member_money_no);
		tv_member_money = (TextView) findViewById(R.id.tv_member_money);

		ll_no_member = (LinearLayout) findViewById(R.id.ll_no_member);
		ll_no_member.setOnClickListener(this);

		cusProDialog.dismiss();

	}

	/**
	 * Fetches the user profile. Degree 0 swaps the balance row for the join row and selects WeChat
	 * by a simulated click, which also renders the amount through setPayMoney. Any other degree
	 * shows the balance row and continues with setYuE, which closes the loading dialog.
	 */
	private void initMemberData() {
		UserInfoMethod.getUserInfo(PayPromptlyPrivateActivity.this,
				new UserInfoMethod.CallBack() {

					@Override
					public void onSuccess(UserInfo info) {
						if (info.getDegree() == 0) {
							dismissDialogLoading();
							cusProDialog.dismiss();
							ll_no_member.setVisibility(View.VISIBLE);
							ll_yes_member.setVisibility(View.GONE);
							ll_weixin.performClick();// 模拟微信支付的点击事件
							titleView.setVisibility(View.GONE);
						} else {
							memberType = info.getDegree();
							ll_no_member.setVisibility(View.GONE);
							ll_yes_member.setVisibility(View.VISIBLE);
							setYuE();
						}
					}

					@Override
					public void onFail() {
						dismissDialogLoading();
						cusProDialog.dismiss();
						MainToast.show(
								PayPromptlyPrivateActivity.this,
								getResources().getString(
										R.string.netFail), Toast.LENGTH_SHORT);
					}
				});

	}

	/**
	 * Reads the member balance and picks the default method. A balance below pay_price selects
	 * WeChat and shows the insufficient note, so 150 against 200 selects WeChat; otherwise balance
	 * payment is selected. The amount is then rendered for that method, or from priceAfterCoupon
	 * when a coupon was already picked here.
	 */
	private void setYuE() {
		UserInfoMethod.getUserYuE(PayPromptlyPrivateActivity.this,
				new UserInfoMethod.CallBackString() {
					@Override
					public void onSuccess(String result) {
						try {
							dismissDialogLoading();
							JSONObject jo = new JSONObject(result);
							member_money = Double.valueOf(jo.optString("data"));
							tv_member_money
									.setText("(￥"
											+ ComUtil
													.FormatDistance(member_money
															+ "") + ")");

							if (member_money < Double
									.valueOf(order.getPay_price())) {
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
							// No coupon was picked on this screen, so the amount comes from
							// pay_price and the discount.
							if (priceAfterCoupon == -1) {
								if (payType == 0) {
									if (LoadingActivity.welcome != null
											&& LoadingActivity.welcome.getAwards() != null
											&& LoadingActivity.welcome.getAwards()
											.getWeixin() != null) {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(Float
																.parseFloat(order
																		.getPay_price())
																* discountValue
																/ 10
																+ ""));
									} else {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(Float
																.parseFloat(order
																		.getPay_price())
																* discountValue
																/ 10
																+ ""));
									}
								} else if (payType == 1) {
									if (LoadingActivity.welcome.getAwards()
											.getAlipay() != null) {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(Double
																.valueOf(order
																		.getPay_price())
																- LoadingActivity.welcome
																		.getAwards()
																		.getAlipay()
																		.getPrice()
																+ ""));
									} else {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(Float
																.parseFloat(order
																		.getPay_price())
																* discountValue
																/ 10
																+ ""));
									}

								} else {
									isHuiyuan = false;//不是菁英会会员
									if (payType == 2) {
										// For balance payment the full option charges pay_price
										// undiscounted. The deposit option applies discountValue,
										// which is 5 after choosing the deposit card, so it
										// charges half.
										if(pay_all){
											tv_pay_money.setText(ComUtil.FormatDistance(Float.parseFloat(order
													.getPay_price())+""));
										}else{
											tv_pay_money.setText(ComUtil.FormatDistance(Float.parseFloat(order
													.getPay_price())*discountValue/10+""));
										}
										// Recorded so the full-payment card later shows the
										// undiscounted price again.
										oldPayType = 2;
									} else {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(Float
																.parseFloat(order
																		.getPay_price())
																* discountValue
																/ 10
																+ ""));
									}
								}
							} else {
								// When a coupon was picked and the selected channel has an award,
								// that channel is re-selected by a simulated click, which
								// re-renders through setPayMoney. Otherwise the coupon price is
								// shown directly.
								if (payType == 0) {
									if (LoadingActivity.welcome.getAwards()
											.getWeixin() != null) {
										ll_weixin.performClick();
									} else {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(priceAfterCoupon
																+ ""));
									}
								} else if (payType == 1) {
									if (LoadingActivity.welcome.getAwards()
											.getAlipay() != null) {
										ll_alipay.performClick();
									} else {
										tv_pay_money
												.setText(ComUtil
														.FormatDistance(priceAfterCoupon
																+ ""));
									}
								} else {
									tv_pay_money
											.setText(ComUtil
													.FormatDistance(Float
															.parseFloat(order
																	.getPay_price())
															* discountValue
															/ 10
															+ ""));
								}
							}
							cusProDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail() {
						dismissDialogLoading();
						cusProDialog.dismiss();
						MainToast.show(
								PayPromptlyPrivateActivity.this,
								getResources().getString(
										R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Central handler for the rows and buttons bound in initView and initMemberView. Row clicks
	 * only update payType, isXianShang, the selection icon, the button label and the shown amount;
	 * nothing is charged until btn_ok.
	 */
	@Override
	public void onClick(View v) {
		// 订单未加载时，只有返回和协议可用
		if (order == null && v.getId() != R.id.btn_back && v.getId() != R.id.tv_member_xieyi) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back:
			// Back from an order simply closes; otherwise MainTWo is started with the isgoorder
			// flag set.
			if (isOrder) {
				finish();
			} else {
				Intent it = new Intent(PayPromptlyPrivateActivity.this,
						MainTWo.class);
				it.putExtra("isgoorder", true);
				startActivity(it);
			}
			break;
		case R.id.ll_weixin:
			isXianShang = true;
			ImgPayType(img_weixin);
			btn_ok.setText("立即支付");
			payType = 0;//选择微信
			isHuiyuan = false;
			setPayMoney();
			break;
		case R.id.ll_alipay:
			isXianShang = true;
			ImgPayType(img_alipay);
			btn_ok.setText("立即支付");
			isHuiyuan = false;
			payType = 1;//选择支付宝
			setPayMoney();
			break;
		case R.id.tv_member_xieyi:
			Intent i = new Intent();
			i.putExtra("title", "美味家私人订制协议");
			i.putExtra("url", "http://www.cook-service.example/document/view/59");
			i.setClass(PayPromptlyPrivateActivity.this, WebViewActivity.class);
			startActivity(i);
			break;
		case R.id.btn_ok:
			if (isXianShang) {// 是线上
				if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_WAITING_PAY) {// 如果是待支付状态，则去支付
					// Each online method first records the choice on the server through
					// updateOrder, and only that call's callback starts the actual payment.
					if (payType == 0) {
						updateOrder("1");
					} else if (payType == 1) {
						// Alipay skips the update when the order already has a non-zero pay_type
						// or an update already succeeded on this screen. Setting code to 100 first
						// makes a return without a result count as failure in onResume.
						if (Integer.parseInt(order.getPay_type()) == 0
								&& isUpdate) {
							code = 100;
							updateOrder("2");
						} else {
							payWithAlipay();
						}
					} else if (payType == 2) {
						updateOrder("3");
					}
				} else {
					// An order that is no longer waiting for payment goes straight to the result
					// screen.
					Intent it = new Intent(PayPromptlyPrivateActivity.this,
							HotPrompOkActivity.class);
					it.putExtra("orderid", orderid);
					it.putExtra("ispackage", true);
					it.putExtra("isXianShang", isXianShang);
					it.putExtra("isPrivate", true);
					startActivity(it);
				}
			} else {// 是线下
				// Offline submits pay_type 1 with no pay_method. coupon_id is sent as it stands,
				// which is null when no coupon was ever set.
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", order.getId());
				params.put("pay_type", "1");
				params.put("coupon_id", coupon_id);
				showDialogLoading();
				NetUtil.post(PayPromptlyPrivateActivity.this,
						"https://www.cook-service.example/api/bespeak/pay/set_type", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								dismissDialogLoading();
								try {
									JSONObject jo = new JSONObject(NetUtil
											.unescapeUnicode(responseInfo.result));
									if (jo.getInt("code") == Constant.RESULT_OK) {
										Intent it = new Intent(PayPromptlyPrivateActivity.this,
												HotPrompOkActivity.class);
										it.putExtra("orderid", orderid);
										it.putExtra("isPrivate", true);
										it.putExtra("ispackage", true);
										it.putExtra("isXianShang", isXianShang);
										startActivity(it);

									} else {
										MainToast.show(
												PayPromptlyPrivateActivity.this,
												jo.optString("error"), Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								dismissDialogLoading();
								MainToast.show(
										PayPromptlyPrivateActivity.this,
										getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
							}
						});

			}
			break;
		case R.id.ll_yes_member:
			// Balance can be chosen when it covers the coupon price, or otherwise pay_price times
			// halfPrice, so pay_price 200 on the deposit card needs 100. When it covers neither,
			// the recharge screen opens, and a successful result (request 555) reloads member
			// data.
			if(member_money>=priceAfterCoupon&&priceAfterCoupon!=-1){
			isXianShang = true;
			ImgPayType(img_yes_member);
			btn_ok.setText("立即支付");
			payType = 2;
			setPayMoney();
			}else{
				if(member_money>=Double.valueOf(order
						.getPay_price())*halfPrice){
					isXianShang = true;
					ImgPayType(img_yes_member);
					btn_ok.setText("立即支付");
					payType = 2;
					setPayMoney();
				}else{
					Intent intent = new Intent(this,MemberTypeActivity.class);
					intent.putExtra("ispayprompty", true);
					intent.putExtra("isMemberRecharege", true);
					startActivityForResult(intent, 555);
				}
			}
			break;
		case R.id.ll_xianxia:// 线下
			// Offline shows the undiscounted pay_price, or the coupon price when one was picked;
			// the server discount does not apply here.
			if (priceAfterCoupon == -1) {
				tv_pay_money
						.setText(ComUtil.FormatDistance(order.getPay_price()));
			} else {
				tv_pay_money
						.setText(ComUtil.FormatDistance(priceAfterCoupon + ""));
			}
			ImgPayType(img_xianxia);
			isXianShang = false;
			btn_ok.setText("立即提交");//线下的按钮是立即提交
			break;
		case R.id.ll_no_member:
			// Request 555 is shared with recharge, so both reload member data when they succeed.
			Intent mIntent = new Intent(PayPromptlyPrivateActivity.this, MemberTypeActivity.class);
			mIntent.putExtra("ispayprompty", true);
			startActivityForResult(mIntent, 555);
			break;
		case R.id.ll_quan_xuan:
			// Request 333 brings the chosen coupon back to onActivityResult, and index_item is
			// passed so the picker gets the last chosen position.
			Intent intent = new Intent(PayPromptlyPrivateActivity.this,YouHuiMaActivity.class);
			intent.putExtra("order_id", order.getId());
			intent.putExtra("index_item", index_item);
			startActivityForResult(intent, 333);
			
			break;
		}
	}

	/**
	 * Computes the online amount from priceValue, the package price loaded in setOrder, rather
	 * than pay_price, and it ignores priceAfterCoupon. Balance payment in full charges the whole
	 * price. Every other case applies discountValue/10, so 300 with discount 9 shows 270, and with
	 * the deposit's 5 shows 150.
	 */
	private void setPayMoney() {
		double payMoney = 0;
		if(payType == 2 && is_deposit.equals("0")){
			payMoney = priceValue;
		}else{
			payMoney = priceValue * discountValue
					/ 10;
		}
		tv_pay_money.setText(ComUtil
				.FormatDistance(payMoney+ ""));
	}

	/**
	 * Resets all four method icons to unselected and then marks the given one, so only the passed
	 * icon shows as chosen.
	 */
	private void ImgPayType(ImageView img) {
		img_yes_member.setImageResource(R.drawable.icon_select);
		img_weixin.setImageResource(R.drawable.icon_select);
		img_xianxia.setImageResource(R.drawable.icon_select);
		img_alipay.setImageResource(R.drawable.icon_select);
		img.setImageResource(R.drawable.icon_select_p);
	}

	// 会员卡余额支付
	private void payMember() {
		// Charges the member balance for orderid, sending is_deposit with it. On success
		// AppShareData.isPersonFrag is set and the result screen opens.
		cusProDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("is_deposit", is_deposit);
		params.put("id", orderid);
		NetUtil.post(PayPromptlyPrivateActivity.this, "https://www.cook-service.example/api/bespeak/pay/balance",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> info) {
						cusProDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(NetUtil
									.unescapeUnicode(info.result));
							if (jo.getInt("code") == Constant.RESULT_OK) {
								AppShareData.isPersonFrag = true;
								Intent it = new Intent(PayPromptlyPrivateActivity.this,
										HotPrompOkActivity.class);
								it.putExtra("isPrivate", true);
								it.putExtra("orderid", orderid);
								it.putExtra("ispackage", true);
								it.putExtra("isXianShang", isXianShang);
								startActivity(it);
							} else {
								// If the error field is missing, getString throws and the catch
								// shows the generic app error instead.
								MainToast.show(PayPromptlyPrivateActivity.this,
										jo.getString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(PayPromptlyPrivateActivity.this,
									getResources().getString(
											R.string.app_error), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cusProDialog.dismiss();
						MainToast.show(PayPromptlyPrivateActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});

	}

	// 请求支付宝
	private void payWithAlipay() {
		// Asks the server for a signed Alipay order string for this booking and deposit choice,
		// then hands it to payAlipayYes. Unlike the other replies, this one is unescaped with the
		// Alipay-specific variant.
		String url = "https://www.cook-service.example/api/bespeak/pay/prepay/alipay/" + order.getId() + "?is_deposit="+is_deposit;
		
		cusProDialog.show();
		NetUtil.get(PayPromptlyPrivateActivity.this, url, 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> info) {
						cusProDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(NetUtil
									.unescapeUnicodealipay(info.result));
							if (jo.getInt("code") == Constant.RESULT_OK) {
								// Resetting code here means a later onResume does not report
								// failure while the SDK result is still on its way through
								// handler.
								code = -10000;// 支付宝的结果由handler处理，onResume不再当作未成功
								payAlipayYes(jo.optString("data"));
							} else {
								MainToast
										.show(PayPromptlyPrivateActivity.this,
												jo.optString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(PayPromptlyPrivateActivity.this,
									"服务器忙", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cusProDialog.dismiss();
						MainToast.show(PayPromptlyPrivateActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}

	// 支付宝支付
	private void payAlipayYes(final String info) {
		// PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread and posts
		// its result string back to the UI thread as an RQF_PAY message.
		new Thread() {
			public void run() {
				PayTask aliPay = new PayTask(PayPromptlyPrivateActivity.this);
				String result = aliPay.pay(info);
				Message msg = handler.obtainMessage(RQF_PAY);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 请求微信支付
	private void payWeixin() {
		// Fetches WeChat prepay parameters for this booking and deposit choice. On code OK the
		// same reply is parsed again by GetPrepayIdResult and passed to sendPayReq; this method
		// does not wait for the payment outcome.
		String url = "https://www.cook-service.example/api/bespeak/pay/prepay/weixin/" + order.getId() + "?is_deposit="+is_deposit;
		cusProDialog.show();
		NetUtil.get(PayPromptlyPrivateActivity.this, url, 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> info) {
						cusProDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(NetUtil
									.unescapeUnicode(info.result));
							if (jo.getInt("code") == Constant.RESULT_OK) {
								GetPrepayIdResult pre = new GetPrepayIdResult();
								pre.parseFrom(NetUtil.unescapeUnicode(info.result));
								sendPayReq(pre);
							} else {
								MainToast.show(PayPromptlyPrivateActivity.this,
										jo.optString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(PayPromptlyPrivateActivity.this,
									"服务器忙", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cusProDialog.dismiss();
						MainToast.show(PayPromptlyPrivateActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 更改订单状态
	private void updateOrder(String pay_method) {
		// Records the chosen online method on the server with pay_type 2, pay_method and the
		// current coupon, and the returned order decides the next step. If it is still waiting for
		// payment, the method chosen by payType starts. Any other status means nothing is left to
		// pay, and the result screen opens.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", order.getId());
		params.put("pay_type", "2");
		params.put("coupon_id", coupon_id);
		params.put("pay_method", pay_method);// 3 余额支付 1代表微信 2代表支付宝
		NetUtil.post(PayPromptlyPrivateActivity.this, "https://www.cook-service.example/api/bespeak/pay/set_type", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showDialogLoading();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialogLoading();
						try {
							JSONObject jo = new JSONObject(NetUtil
									.unescapeUnicode(responseInfo.result));
							if (jo.getInt("code") == Constant.RESULT_OK) {
								isUpdate = false;
								// Balance payment completes in-app through payMember, so only the
								// external methods mark code as pending for onResume.
								if(!"3".equals(pay_method)){
									code = 100;
								}
								Order orderback = new Order();
								orderback.parseJson(jo
										.getJSONObject("data"));
								if (Integer.parseInt(orderback.getStatus()) == Constant.BESPEAK_WAITING_PAY) {
									if (payType == 0) {
										payWeixin();
									} else if (payType == 1) {
										payWithAlipay();
									} else if (payType == 2) {
										payMember();
									}
								} else {
									// No payment step is needed, so the pending marker is cleared
									// before the result screen opens.
									code = -10000;
									// 支付成功。
									Intent it = new Intent(PayPromptlyPrivateActivity.this,
											HotPrompOkActivity.class);
									it.putExtra("orderid", orderid);
									it.putExtra("ispackage", true);
									it.putExtra("isXianShang", isXianShang);
									it.putExtra("isPrivate", true);
									startActivity(it);
								}
							} else {
								MainToast.show(PayPromptlyPrivateActivity.this,
										jo.optString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissDialogLoading();
						MainToast.show(PayPromptlyPrivateActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_LONG);

					}
				});
	}

	/**
	 * Handles the two child screens. Request 555 (membership or recharge) reloads member data,
	 * which re-selects the method from the new balance. Request 333 (coupon picker) recomputes the
	 * price with the chosen coupon, or clears the coupon when none comes back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 555 && resultCode == RESULT_OK) {
			initMemberData();
		}

		if (requestCode == 333 && resultCode == RESULT_OK) {
			quanResults = (QuanResults) data.getExtras().getSerializable(
					"quanResults");
			index_item = data.getExtras().getInt("index");
			if (quanResults != null) {
				double priceBeforeCoupon = 0;
				// pay_price already has any coupon saved on the order taken off, so that discount
				// is added back before the new one is subtracted. For example, pay_price 180 with
				// a saved 20 coupon gives 200, and a new 30 coupon then gives 170.
				if (order.getQuanResults() != null
						&& order.getQuanResults().getCoupon() != null) {
					priceBeforeCoupon = Double.valueOf(order.getPay_price())
							+ Double.valueOf(order.getQuanResults().getCoupon()
									.getDiscount());
				} else {
					priceBeforeCoupon = Double.valueOf(order.getPay_price());
				}

				priceAfterCoupon = priceBeforeCoupon - Double.valueOf(quanResults.getDiscount());

				// The balance check uses the coupon price before it is floored at 0 below.
				if (member_money < priceAfterCoupon) {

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
				if (priceAfterCoupon <= 0) {
					priceAfterCoupon = 0.00;
				}
				coupon_id = quanResults.getId();

				if (isXianShang) {
					if (payType == 0) {
						if (LoadingActivity.welcome.getAwards().getWeixin() != null) {
							// The selected channel's award is subtracted and the result floored at
							// 0, so 170 with a 10 award shows 160, and 5 with a 10 award shows 0.
							double channelPrice = priceAfterCoupon
									- LoadingActivity.welcome.getAwards()
											.getWeixin().getPrice();
							if (channelPrice < 0) {
								channelPrice = 0.00;
							}

							tv_pay_money.setText(ComUtil
									.FormatDistance(channelPrice
											+ ""));
						} else {
							tv_pay_money.setText(ComUtil
									.FormatDistance(priceAfterCoupon + ""));
						}
					} else if (payType == 1) {
						if (LoadingActivity.welcome.getAwards().getAlipay() != null) {
							double channelPrice = priceAfterCoupon
									- LoadingActivity.welcome.getAwards()
											.getAlipay().getPrice();
							if (channelPrice < 0) {
								channelPrice = 0.00;
							}

							tv_pay_money.setText(ComUtil
									.FormatDistance(channelPrice
											+ ""));
						} else {
							tv_pay_money.setText(ComUtil
									.FormatDistance(priceAfterCoupon + ""));
						}
					} else {
						tv_pay_money.setText(ComUtil
								.FormatDistance(priceAfterCoupon
										+ ""));
					}
				} else {
					// Offline re-renders through its own click path, which shows priceAfterCoupon.
					ll_xianxia.performClick();
				}

				tv_youhui_name.setText("省" + quanResults.getDiscount() + "元("
						+ quanResults.getCoupon().getName() + ")");
			} else {
				// With no coupon returned the -1 sentinel is restored, and coupon_id becomes empty
				// so the next set_type request sends an empty coupon_id.
				priceAfterCoupon = -1;
				if (isXianShang) {
					setPayMoney();
				} else {
					ll_xianxia.performClick();
				}
				coupon_id = "";
			}
		}
	}

	// 设置getPrepayId结果
	private static class GetPrepayIdResult {
		public String prepayId;
		public String sign;
		public String timestamp;
		public String noncestr;

		public int errCode;
		public String errMsg;
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		/**
		 * Reads prepayid, sign, noncestr and timestamp from the data object, then errcode and
		 * errmsg from the top level. Any exception sets ERR_JSON, but fields read before it keep
		 * their values. A reply with data but no errcode keeps all four strings and ends as
		 * ERR_JSON, and sendPayReq uses only the strings, not localRetCode.
		 */
		public void parseFrom(String content) {
			if (content == null || content.length() <= 0) {
				this.localRetCode = LocalRetCode.ERR_JSON;
				return;
			}

			try {
				JSONObject json = new JSONObject(content);

				if (json.has("data")) {
					this.prepayId = json.getJSONObject("data").getString(
							"prepayid");
					this.sign = json.getJSONObject("data").getString("sign");
					this.noncestr = json.getJSONObject("data").getString(
							"noncestr");
					this.timestamp = json.getJSONObject("data").getString(
							"timestamp");
					this.localRetCode = LocalRetCode.ERR_OK;
				} else {
					this.localRetCode = LocalRetCode.ERR_JSON;
				}

				this.errCode = json.getInt("errcode");

				this.errMsg = json.getString("errmsg");
			} catch (Exception e) {
				this.localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	/**
	 * Outcome of parseFrom, which starts at ERR_OTHER and assigns only ERR_OK or ERR_JSON.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/**
	 * Back mirrors btn_back and then returns true, so the default back handling does not also
	 * finish the activity; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOrder) {
				finish();
			} else {
				Intent it = new Intent(PayPromptlyPrivateActivity.this,
						MainTWo.class);
				it.putExtra("isgoorder", true);
				startActivity(it);
			}

		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the WeChat PayReq from the app and partner ids, the server's prepay id, nonce,
	 * timestamp and sign, and the fixed package value, then hands it to the WeChat app without
	 * waiting for a result.
	 */
	private void sendPayReq(GetPrepayIdResult pre) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = pre.prepayId;
		req.nonceStr = pre.noncestr;
		req.timeStamp = pre.timestamp;
		req.packageValue = "Sign=WXPay";
		req.sign = pre.sign;
		api.sendReq(req);
	}

	/**
	 * Checks the shared code when the screen returns to the front. 0 opens the result screen; any
	 * other value except the -10000 idle marker, such as the 100 set before leaving, shows a
	 * not-successful toast. Both paths reset code here and on the two other payment activities, so
	 * each result is reported once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		if (code == 0) {
			code = -10000;
			MemberDetailActivity.code = -10000;
			PayPromptlyActivity.code = -10000;
			Intent it = new Intent(PayPromptlyPrivateActivity.this,
					HotPrompOkActivity.class);
			it.putExtra("isPrivate", true);
			it.putExtra("orderid", orderid);
			it.putExtra("ispackage", true);
			it.putExtra("isXianShang", isXianShang);
			startActivity(it);
		} else if (code != -10000) {
			code = -10000;
			MemberDetailActivity.code = -10000;
			PayPromptlyActivity.code = -10000;
			MainToast.show(this, "支付未成功", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	// 获取折扣
	public void getDiscount() {
		// Loads the server's single_discount fraction and turns it into the ten-point
		// discountValue, so "0.1" becomes 10 * (1 - 0.1) = 9. A new dialog replaces the one from
		// onCreate; on success it stays open until the member callbacks close it.
		cusProDialog = new CusProSmallBgDialog(this);
		NetUtil.get(this, "https://www.cook-service.example/api/common/bespeak", 100, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				cusProDialog.show();
			}

			@Override
			public void onSuccess(
					com.lidroid.xutils.http.ResponseInfo<String> info) {
				String result = NetUtil.unescapeUnicode(info.result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == Constant.RESULT_OK) {
						String discount = object.getJSONObject("data")
								.getJSONObject("party")
								.getString("single_discount");
						discountValue = 10 * (1 - Float.parseFloat(discount));
						discountValue_old = discountValue;
						initDiscount();
					} else {
						MainToast
								.show(PayPromptlyPrivateActivity.this, object.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Any parse failure, such as a missing party object, ends the loading chain
					// here with a generic toast.
					MainToast.show(PayPromptlyPrivateActivity.this, "网络有错误，请稍后重试", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				cusProDialog.dismiss();
				MainToast.show(PayPromptlyPrivateActivity.this,
						getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});

	}

	/**
	 * Runs once the discount is known. It wires the deposit and full cards, hides the order views
	 * when opened from an order, and labels the discount, hiding the label at 10, which means
	 * none. Only then does it load the order through setOrder.
	 */
	public void initDiscount() {
		discount = (TextView) findViewById(R.id.discount);
		rl_partpay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (order == null) {
					return;
				}
				// Deposit card: is_deposit becomes "1" and discountValue 5, so every price formula
				// charges half. The balance is then compared with half of pay_price, 100 of 200,
				// to choose between balance and WeChat.
				rl_partpay.setBackgroundResource(R.drawable.img_round_allpay);
				rl_allpay.setBackgroundResource(R.drawable.img_round_patypay);
				pay_all = false;
				is_deposit = "1";
				discountValue = 5;
				halfPrice = (float) 0.5;
				selColor(pay_all);
				tv_pay_money
						.setText(ComUtil.FormatDistance(Float.parseFloat(order
								.getPay_price()) * discountValue / 10
								+ ""));
				if (member_money < Double.valueOf(order.getPay_price())/2) {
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
			}
		});
		rl_allpay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (order == null) {
					return;
				}
				rl_allpay.setBackgroundResource(R.drawable.img_round_allpay);
				rl_partpay.setBackgroundResource(R.drawable.img_round_patypay);
				pay_all = true;
				// Full card: the server discount comes back from discountValue_old. If setYuE last
				// rendered balance payment the full pay_price is shown, otherwise the discounted
				// one, and the default method is chosen again against the whole pay_price.
				halfPrice = 1;
				// 判断余额大小去设置选择哪个
				selColor(pay_all);
				is_deposit = "0";

				if(isHuiyuan){
					discountValue = 10;
				}else{
					discountValue = discountValue_old;
				}
				//原来为余额支付时 全额支付按原价
				if(oldPayType == 2){
					tv_pay_money
					.setText(ComUtil.FormatDistance(Float.parseFloat(order
							.getPay_price()) + ""));
				}else{
					tv_pay_money
					.setText(ComUtil.FormatDistance(Float.parseFloat(order
							.getPay_price()) * discountValue / 10
							+ ""));
					
				}
				
				if (member_money < Double.valueOf(order.getPay_price())) {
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

			}
		});
		if (isOrder) {
			ll_order.setVisibility(View.GONE);
			view_private.setVisibility(View.GONE);
		}
		if (discountValue == 10) {
			discount.setVisibility(View.GONE);
		} else {
			discount.setText("可享受" + discountValue + "折");
		}
		setOrder(orderid);
	}

	/**
	 * true whitens title1 and discount and gives title2 and tv_discount2 the main color; false
	 * does the reverse.
	 */
	public void selColor(boolean selall) {
		if (selall) {
			title1.setTextColor(getResources().getColor(R.color.white));
			discount.setTextColor(getResources().getColor(R.color.white));
			title2.setTextColor(getResources().getColor(R.color.color_two_main));
			tv_discount2.setTextColor(getResources().getColor(
					R.color.color_two_main));
		} else {
			title1.setTextColor(getResources().getColor(R.color.color_two_main));
			discount.setTextColor(getResources().getColor(R.color.color_two_main));
			title2.setTextColor(getResources().getColor(R.color.white));
			tv_discount2.setTextColor(getResources().getColor(R.color.white));
		}
	}

}
