/*
 * Shows the detail screen for one booking whose id arrives in the "id" intent extra. It first
 * fetches the booking's timeline and reverses it so the newest entry is first, and only then
 * fetches the booking itself and fills the views from it. The isPrivate extra is read once and
 * then steers the layout in initView, the price and payment text in setView, and the target
 * screens in onClick. The order and orderStateliList fields are filled only by the network
 * callbacks, and the cancel and finish actions post to the server, set refresh flags in
 * AppShareData and reload the screen through initData.
 */
package com.example.idachuappone.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.order.action.OrderAction;
import com.example.idachuappone.person.activity.WebViewActivity;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.entity.OrderPriceItem;
import com.example.idachuappone.person.entity.OrderState;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailTwoActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout all_infor;
	private LinearLayout private_infor;
	private TextView tv_package;
	private TextView tv_time1;
	private TextView tv_package1;
	private Button btn_back;
	private Button btn_comment;
	private Button btn_all_time;
	private BitmapUtils bu;
	// 取消订单按钮
	private Button btn_pay_clear;
	// 支付按钮
	private Button btn_pay_ok;
	// 待处理取消按钮
	private Button btn_daichuli_clear;
	// 处理中取消按钮
	private Button btn_chulizhong_clear;
	// 服务中完成按钮
	private Button btn_fuwuzhong_ok;
	private LinearLayout ll_pay;
	private LinearLayout ll_fuwuzhong;
	private ImageView img_head1;
	private TextView tv_name;
	private TextView tv_service_for;
	/**
	 * Booking id from the "id" extra; it is appended to the timeline and detail request paths and
	 * is what the finish action posts.
	 */
	private String orderid;
	/**
	 * Timeline entries in newest-first order, rebuilt on every successful timeline load; element 0
	 * drives the state header and the whole list is handed to the timeline screen.
	 */
	private List<OrderState> orderStateliList;
	private TextView tv_order_state;
	private TextView tv_order_state_detail;
	/**
	 * Set only in getOrderDetail's success callback, which is also the only caller of setView, so
	 * everything setView reads comes from the latest load.
	 */
	private Order order;
	private TextView tv_meno;
	private LinearLayout ll_meno;
	private LinearLayout cook_infor;
	private LinearLayout ll_cook_yes, ll_cook_no;
	private TextView tv_user_name;
	private TextView tv_user_phone;
	private TextView tv_user_address;
	private Button btn_order_back_money;
	private TextView tv_add_greed;
	private TextView tv_cook_tuijian;
	private TextView tv_greed_name;
	private TextView tv_daimai;
	private TextView tv_pay_shiji_money;
	private TextView tv_pay_quan_money;
	private TextView tv_pay_type;
	private TextView tv_pay_money;
	private TextView tv_tags_greed;
	private TextView tv_pay_method;
	private LinearLayout ll_pay_method;
	private TextView tv_view1;
	private TextView tv_view2;
	private Button btn_order_back_money_ok;
	private LinearLayout ll_order_youhui_list;
	// 私人定制
	private RelativeLayout rl_pri_type;
	private RelativeLayout rl_selcai;
	private LinearLayout ll_meno2;
	/**
	 * Read once from the "isPrivate" extra (default false); chooses the private layout, the
	 * private pay and timeline screens, and how price and payment labels are filled.
	 */
	private boolean isPrivate;
	private View view_private;
	private TextView private_view;
	private TextView tv_meno2;
	private LinearLayout ll_shifukuan;
	private TextView deal_price;
	private LinearLayout ll_deal_price;
	private RelativeLayout rl_deal_price;
	private TextView tv_pay_title;
	private TextView tv_pay_title2;
	private RelativeLayout rl_youhui_price;
	private TextView youhui_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail_two);
		// Created before any load starts because setView uses it to load the cook's head image.
		bu = BitmapUtilHelper.createBitmapUtil(this);
		orderid = getIntent().getStringExtra("id");
		// Must be read before initView, which shows or hides whole sections depending on this
		// flag.
		isPrivate = getIntent().getBooleanExtra("isPrivate", false);
		initView();
		initData();
	}

	/**
	 * Binds every view field and registers this activity as the click listener for the action
	 * buttons; the cook card's listeners are added later in setView, and only when a cook is
	 * assigned.
	 */
	private void initView() {
		youhui_price=(TextView) findViewById(R.id.youhui_price);
		rl_youhui_price = (RelativeLayout) findViewById(R.id.rl_youhui_price);
		deal_price = (TextView) findViewById(R.id.deal_price);
		tv_meno2 = (TextView) findViewById(R.id.tv_meno2);
		ll_shifukuan = (LinearLayout) findViewById(R.id.ll_shifukuan);
		private_view = (TextView) findViewById(R.id.private_view);
		view_private = findViewById(R.id.view_private);
		rl_selcai = (RelativeLayout) findViewById(R.id.rl_selcai);
		tv_add_greed = (TextView) findViewById(R.id.tv_add_greed);
		tv_cook_tuijian = (TextView) findViewById(R.id.tv_cook_tuijian);
		tv_greed_name = (TextView) findViewById(R.id.tv_greed_name);
		tv_daimai = (TextView) findViewById(R.id.tv_daimai);
		tv_pay_shiji_money = (TextView) findViewById(R.id.tv_pay_shiji_money);
		tv_pay_quan_money = (TextView) findViewById(R.id.tv_pay_quan_money);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_all_time = (Button) findViewById(R.id.btn_all_time);
		btn_all_time.setOnClickListener(this);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		ll_cook_yes = (LinearLayout) findViewById(R.id.ll_cook_yes);
		tv_service_for = (TextView) findViewById(R.id.tv_service_for);
		tv_tags_greed = (TextView) findViewById(R.id.tv_tags_greed);
		ll_cook_no = (LinearLayout) findViewById(R.id.ll_cook_no);
		img_head1 = (ImageView) findViewById(R.id.img_head1);
		tv_package = (TextView) findViewById(R.id.tv_package);
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		btn_pay_clear = (Button) findViewById(R.id.btn_pay_clear);
		btn_pay_clear.setOnClickListener(this);
		btn_pay_ok = (Button) findViewById(R.id.btn_pay_ok);
		btn_pay_ok.setOnClickListener(this);
		btn_daichuli_clear = (Button) findViewById(R.id.btn_daichuli_clear);
		btn_daichuli_clear.setOnClickListener(this);
		btn_chulizhong_clear = (Button) findViewById(R.id.btn_chulizhong_clear);
		btn_chulizhong_clear.setOnClickListener(this);
		ll_fuwuzhong = (LinearLayout) findViewById(R.id.ll_fuwuzhong);
		btn_fuwuzhong_ok = (Button) findViewById(R.id.btn_fuwuzhong_ok);
		btn_fuwuzhong_ok.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		ll_order_youhui_list = (LinearLayout) findViewById(R.id.ll_order_youhui_list);
		btn_order_back_money = (Button) findViewById(R.id.btn_order_back_money);
		btn_order_back_money.setOnClickListener(this);
		btn_order_back_money_ok = (Button) findViewById(R.id.btn_order_back_money_ok);
		btn_order_back_money_ok.setOnClickListener(this);
		ll_meno = (LinearLayout) findViewById(R.id.ll_meno);
		tv_meno = (TextView) findViewById(R.id.tv_meno);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_order_state_detail = (TextView) findViewById(R.id.tv_order_state_detail);
		rl_pri_type = (RelativeLayout) findViewById(R.id.rl_pri_type);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		private_infor = (LinearLayout) findViewById(R.id.private_infor);
		all_infor = (LinearLayout) findViewById(R.id.all_infor);
		tv_package1 = (TextView) findViewById(R.id.tv_package1);
		ll_pay_method = (LinearLayout) findViewById(R.id.ll_pay_method);
		tv_view1 = (TextView) findViewById(R.id.tv_view1);
		tv_view2 = (TextView) findViewById(R.id.tv_view2);
		tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
		ll_deal_price = (LinearLayout) findViewById(R.id.ll_deal_price);
		tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);
		tv_pay_title2 = (TextView) findViewById(R.id.tv_pay_title2);
		ll_meno2 = (LinearLayout) findViewById(R.id.ll_meno2);
		cook_infor = (LinearLayout) findViewById(R.id.cook_infor);
		rl_deal_price = (RelativeLayout) findViewById(R.id.rl_deal_price);
		// 私人定制
		if (isPrivate) {
			private_view.setVisibility(View.GONE);
			rl_pri_type.setVisibility(View.VISIBLE);
			rl_selcai.setVisibility(View.GONE);
			view_private.setVisibility(View.VISIBLE);
			rl_selcai.setVisibility(View.GONE);
			private_infor.setVisibility(View.VISIBLE);
			all_infor.setVisibility(View.GONE);
			tv_view1.setVisibility(View.GONE);
			tv_view2.setVisibility(View.GONE);
			ll_order_youhui_list.setVisibility(View.GONE);
			ll_meno2.setVisibility(View.VISIBLE);
			ll_meno.setVisibility(View.GONE);
			cook_infor.setVisibility(View.GONE);
			rl_deal_price.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Resets the status-dependent action groups so setView can reveal only the group matching the
	 * current status; the two refund buttons are not touched here.
	 */
	private void hideButton() {
		ll_pay.setVisibility(View.GONE);
		btn_daichuli_clear.setVisibility(View.GONE);
		btn_chulizhong_clear.setVisibility(View.GONE);
		ll_fuwuzhong.setVisibility(View.GONE);
		btn_comment.setVisibility(View.GONE);
	}

	/**
	 * Entry point for both the first load and the reloads after finish or cancel; the loading
	 * dialog shown here is dismissed by each error branch of the two requests or by setView.
	 */
	private void initData() {
		if (!CheckUtil.checkNet(MyOrderDetailTwoActivity.this)) {
			MainToast.show(MyOrderDetailTwoActivity.this,
					getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			showDialogLoading();
			getOrderTime();
		}
	}

	/**
	 * First step of the load chain: parse the timeline array into OrderState objects, reverse it,
	 * then start the detail request.
	 */
	private void getOrderTime() {
		NetUtil.get(this, "https://www.service.example/api/bespeak/timeline/" + orderid, 100,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = NetUtil
								.unescapeUnicode(responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// Entries are parsed in server order first; the loop below copies
								// them backwards, so a response [A, B, C] becomes [C, B, A] and
								// index 0 holds the last entry the server sent.
								List<OrderState> parsedStates = new ArrayList<OrderState>();
								for (int i = 0; i < jsonArray.length(); i++) {
									OrderState orderState = new OrderState();
									orderState.parseJson(jsonArray
											.getJSONObject(i));
									parsedStates.add(orderState);
								}
								// 倒序新的List
								orderStateliList = new ArrayList<OrderState>();
								for (int i = parsedStates.size() - 1; i >= 0; i--) {
									orderStateliList.add(parsedStates
											.get(i));
								}
								// The detail request starts only after the timeline is parsed, so
								// setOrderTimeState in its callback can read orderStateliList.
								getOrderDetail();
							} else {
								// A non-OK code stops the chain here; getString throws if the
								// "error" field is absent, which lands in the catch below and
								// shows the generic app error instead.
								dismissDialogLoading();
								MainToast.show(MyOrderDetailTwoActivity.this,
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							dismissDialogLoading();
							MainToast.show(MyOrderDetailTwoActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialogLoading();

						MainToast.show(MyOrderDetailTwoActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Second step of the load chain: parse the booking into order, fill the state header, then
	 * fill the rest of the screen.
	 */
	private void getOrderDetail() {
		NetUtil.get(this, "https://www.service.example/api/bespeak/view/" + orderid, 100,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									NetUtil.unescapeUnicode(responseInfo.result));
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								order = new Order();
								order = order.parseJson(jsonObject
										.getJSONObject("data"));
								setOrderTimeState();
								setView();
							} else {
								// optString yields an empty string when "error" is absent, so the
								// toast can be blank.
								dismissDialogLoading();
								MainToast.show(MyOrderDetailTwoActivity.this,
										jsonObject.optString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialogLoading();
							MainToast.show(MyOrderDetailTwoActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissDialogLoading();
						MainToast.show(MyOrderDetailTwoActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * OrderAction builds one text from the newest timeline entry and the order; it is split at the
	 * first space, the part before it going to the state label and the rest to the detail label,
	 * so "A B C" gives "A" and "B C". With no timeline entries both labels keep their previous
	 * text.
	 */
	private void setOrderTimeState() {
		if (orderStateliList != null && orderStateliList.size() > 0) {
			OrderAction orderAction = new OrderAction();
			String state = orderAction.getOrderTimeState(
					orderStateliList.get(0), order);
			tv_order_state.setText(state.substring(0, state.indexOf(" ")));
			tv_order_state_detail.setText(state.substring(state.indexOf(" ") + 1));
		}
	}

	/**
	 * Fills the whole screen from order; because it runs after every successful load, it first
	 * dismisses the loading dialog and hides all action groups before showing those for the
	 * current status.
	 */
	private void setView() {
		dismissDialogLoading();
		hideButton();
		// Finds the first price item whose item id is the string "4" and shows its price in the
		// add-dish label; the break ignores any later match.
		if (order.getPrice_item() != null && order.getPrice_item().size() > 0) {
			for (int i = 0; i < order.getPrice_item().size(); i++) {
				OrderPriceItem orderPriceItem = order.getPrice_item().get(i);
				if (orderPriceItem.getItem_id().equals("4")) {
					tv_add_greed.setText("加菜/" + orderPriceItem.getPrice()
							+ "元");
					break;
				}
			}
		}

		// Recipe names are joined with four trailing spaces each; the recommendation hint is shown
		// only when fewer recipes are chosen than the package allows, e.g. 3 chosen of 4 keeps it
		// visible, 4 of 4 hides it.
		if (order.getRecipes() != null && order.getRecipes().size() > 0) {
			String recipeNames = "";
			for (int i = 0; i < order.getRecipes().size(); i++) {
				recipeNames += order.getRecipes().get(i).getName() + "    ";
			}
			tv_greed_name.setText(recipeNames);
			if (order.getRecipes().size() >= order
					.getPackage_recipe_num()) {
				tv_cook_tuijian.setVisibility(View.GONE);
			} else {
				tv_cook_tuijian.setVisibility(View.VISIBLE);
			}
		} else {
			tv_greed_name.setVisibility(View.GONE);
		}
		// The status code is compared against the Constant values in turn, and only the matching
		// branch reveals its control group; a status matching none leaves every group hidden.
		if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_CREATED) {
			btn_daichuli_clear.setVisibility(View.VISIBLE);
		} else if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_DOING) {
			btn_chulizhong_clear.setVisibility(View.VISIBLE);
		} else if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_FINISHED) {
			// The comment button needs an assigned cook, meaning an id that is neither null nor
			// the literal string "null", and an is_commented value that parses to 0.
			if (order.getKitchener() != null
					&& order.getKitchener().getId() != null
					&& !order.getKitchener().getId().equals("null")) {
				if (order.getIs_commented() != null
						&& Integer.parseInt(order.getIs_commented()) == 0) {
					// 如果未评论过 显示评论按钮
					btn_comment.setVisibility(View.VISIBLE);
				}
			}
		} else if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_CANCELED) {
			// Refund controls appear only for the two online pay methods; a refund status of "4"
			// swaps the first refund button for the second.
			if (order.getPay_method().equals("alipay_pay")
					|| order.getPay_method().equals("weixin_pay")) {
				btn_order_back_money.setVisibility(View.VISIBLE);
				if (order.getRefund_status().equals("4")) {
					btn_order_back_money.setVisibility(View.GONE);
					btn_order_back_money_ok.setVisibility(View.VISIBLE);
				}
			}
		} else if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_WAITING_PAY) {
			ll_pay.setVisibility(View.VISIBLE);
		} else if (Integer.parseInt(order.getStatus()) == Constant.BESPEAK_WORKING) {
			ll_fuwuzhong.setVisibility(View.VISIBLE);
		}
		setServiceAddressView();
		setOrderYouHuiList();
		// Same cook-assigned test as the comment branch; it switches between the cook card and the
		// no-cook placeholder.
		if (order.getKitchener() != null && order.getKitchener().getId() != null
				&& !order.getKitchener().getId().equals("null")) {
			ll_cook_yes.setVisibility(View.VISIBLE);
			ll_cook_no.setVisibility(View.GONE);
			bu.display(img_head1, order.getKitchener().getHead_small(),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap arg2, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							// Replaces the loaded bitmap with a rounded crop using a 22dp radius
							// converted to pixels; on load failure the view keeps whatever it
							// showed before.
							ImageView img = (ImageView) arg0;
							img.setImageBitmap(BitmapUtilHelper
									.getCroppedRoundBitmap(
											arg2,
											Utils.dip2px(
													MyOrderDetailTwoActivity.this,
													22.0f)));
						}

						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {

						}
					});
			tv_name.setText(order.getKitchener().getName());
			tv_service_for.setText(order.getKitchener().getService_for());
			// Shows at most two tag names, each followed by three spaces: 3 tags show the first
			// two, 1 tag shows one, and no tags fall back to a fixed default text.
			if (order.getKitchener().getTags() != null
					&& order.getKitchener().getTags().size() > 0) {
				String tag = "";
				int length = 2;
				if (order.getKitchener().getTags().size() < 2) {
					length = order.getKitchener().getTags().size();
				}
				for (int i = 0; i < length; i++) {
					tag += order.getKitchener().getTags().get(i).getName()
							+ "   ";
				}
				tv_tags_greed.setText("擅长" + tag);
			} else {
				tv_tags_greed.setText("擅长家常菜");
			}
			// Listeners are registered only here, so without an assigned cook the card does not
			// respond to taps.
			ll_cook_yes.setOnClickListener(this);
			img_head1.setOnClickListener(this);
		} else {
			ll_cook_yes.setVisibility(View.GONE);
			ll_cook_no.setVisibility(View.VISIBLE);
		}
		tv_pay_shiji_money.setText(ComUtil.FormatDistance(order.getPay_price()));
		// The second price label shows the paid price for private orders and the package price for
		// all others.
		if (isPrivate) {
			tv_pay_quan_money.setText(ComUtil.FormatDistance(order
					.getPay_price()) + "元");
		} else {
			tv_pay_quan_money.setText(ComUtil.FormatDistance(order
					.getPackage_price()) + "元");
		}
		tv_package.setText(order.getPackage_name() + "/"
				+ order.getPackage_price() + "元");
		tv_package1.setText(order.getPackage_name() + "/"
				+ order.getPackage_price() + "元");
		tv_time1.setText(ComUtil.FormatCalenderTime1(order.getDate()));

		// Spaces are stripped before the length check, so a memo of only spaces counts as empty
		// and both memo sections are hidden; a private memo goes into tv_meno2, whose section
		// initView already made visible.
		if (order.getMemo() != null && order.getMemo().replace(" ", "").trim().length() > 0) {
			if (!isPrivate) {
				ll_meno.setVisibility(View.VISIBLE);
				tv_meno.setText(order.getMemo());
			} else {
				tv_meno2.setText(order.getMemo());
			}
		} else {
			ll_meno.setVisibility(View.GONE);
			ll_meno2.setVisibility(View.GONE);
		}

		if (order.getIngredient() == 0) {
			tv_daimai.setText("代买食材");
		} else {
			tv_daimai.setText("自备食材");
		}

		// With an empty pay type the payment-method row keeps its layout default; otherwise
		// non-private orders use pay type "1" or "2" and private orders use only the pay method,
		// and an unmatched value leaves the label unset.
		if (!order.getPay_type().equals("")) {
			ll_pay_method.setVisibility(View.VISIBLE);
			if (!isPrivate) {
				if (order.getPay_type().equals("1")) {
					tv_pay_method.setText("线下支付(需当面付款给厨师)");
				} else {
					if (order.getPay_type().equals("2")) {
						if (order.getPay_method().equals("")) {
							tv_pay_method.setText("线上支付");
						} else if (order.getPay_method().equals("weixin_pay")) {
							tv_pay_method.setText("线上支付(微信)");
						} else if (order.getPay_method().equals("alipay_pay")) {
							tv_pay_method.setText("线上支付(支付宝)");
						} else if (order.getPay_method().equals("balance_pay")) {
							tv_pay_method.setText("线上支付(会员余额)");
						}
					}
				}
			} else {
				if (order.getPay_method().equals("")) {
					tv_pay_method.setText("线上支付");
				} else if (order.getPay_method().equals("weixin_pay")) {
					tv_pay_method.setText("线上支付(微信)");
				} else if (order.getPay_method().equals("alipay_pay")) {
					tv_pay_method.setText("线上支付(支付宝)");
				} else if (order.getPay_method().equals("balance_pay")) {
					tv_pay_method.setText("线上支付(会员余额)");
				}

				// Private orders only: a pay status of "0" just labels the type, while any other
				// status also chooses between full payment and deposit by is_deposit.
				if (order.getPay_status().equals("0")) {
					tv_pay_type.setText("全额");
				} else {
					if (order.getIs_deposit().equals("0")) {
						tv_pay_type.setText("全额");
						tv_pay_title.setText("实付金额：");
						if (order.getPay_method().equals("balance_pay")) {
							// INVISIBLE rather than GONE keeps the label's space in the layout for
							// balance payments.
							tv_pay_money.setVisibility(View.INVISIBLE);
						} else {
							// The discount row appears only when the paid and package prices
							// differ. Example: package 200, paid 160 gives a ratio of 0.8, so
							// FormatDistance receives "40.0" for the amount saved and "8.0" (10 ×
							// 160 / 200) for the discount label.
							if (Float.parseFloat(order.getPay_price())
									/ Float.parseFloat(order.getPackage_price()) != 1) {
								rl_youhui_price.setVisibility(View.VISIBLE);
								youhui_price.setText(ComUtil
										.FormatDistance(Float
												.parseFloat(order
														.getPackage_price())
												- Float.parseFloat(order
														.getPay_price())
												+ "")
										+ "元");
								tv_pay_money
										.setText("(享受"
												+ ComUtil
														.FormatDistance(10
																* Float.parseFloat(order
																		.getPay_price())
																/ Float.parseFloat(order
																		.getPackage_price())
																+ "") + "折"
												+ ")");
							}
						}
					} else {
						// Deposit orders relabel both price titles and show no discount row.
						tv_pay_type.setText("订金(服务后线下支付另一半)");
						tv_pay_title2.setText("订金 :");
						tv_pay_title.setText("订金金额：");
					}
				}
			}
		}

		// Runs after the status branches on purpose: an ingredient status of "1" hides all three
		// cancel buttons even when the status branch had just shown one.
		if (order.getIngredient_status() != null) {
			if (order.getIngredient_status().equals("1")) {
				btn_pay_clear.setVisibility(View.GONE);
				btn_chulizhong_clear.setVisibility(View.GONE);
				btn_daichuli_clear.setVisibility(View.GONE);
			}
		}
		// Set for every order, though its row is made visible only for private orders in initView.
		deal_price.setText(ComUtil.FormatDistance(order.getPackage_price()) + "元");
	}

	/**
	 * Builds one row per price item; removeAllViews comes first so a reload after finish or cancel
	 * does not append duplicate rows.
	 */
	private void setOrderYouHuiList() {
		ll_order_youhui_list.removeAllViews();
		if (order.getPrice_item() != null && order.getPrice_item().size() > 0) {
			for (int i = 0; i < order.getPrice_item().size(); i++) {
				View view = LinearLayout.inflate(this,
						R.layout.simple_order_detail_youhui_item, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView price = (TextView) view.findViewById(R.id.price);
				OrderPriceItem orderPriceItem = order.getPrice_item().get(i);
				name.setText(orderPriceItem.getItem_name() + "：");
				// The sign depends only on act: an act above 0 gives "+", while 0 or below gives
				// "-", with the stored price shown after it either way.
				if (orderPriceItem.getAct() > 0) {
					price.setText("+"
							+ ComUtil.FormatDistance(orderPriceItem.getPrice()
									+ "") + "元");
				} else {
					price.setText("-"
							+ ComUtil.FormatDistance(orderPriceItem.getPrice()
									+ "") + "元");
				}
				ll_order_youhui_list.addView(view);
			}
		}
	}

	/**
	 * The address is area, community and door number concatenated with no separator between them.
	 */
	private void setServiceAddressView() {
		tv_user_name.setText(order.getName());
		tv_user_phone.setText(order.getPhone());
		tv_user_address.setText(order.getArea() + order.getCommunity()
				+ order.getDoor_number());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reports RESULT_CANCELED to the caller before closing.
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_all_time:
			Intent intentall = null;
			if(isPrivate){
				intentall = new Intent(MyOrderDetailTwoActivity.this,
						MyOrderDetailTimeTwoPrivateActivity.class);
			}else{
				intentall = new Intent(MyOrderDetailTwoActivity.this,
						MyOrderDetailTimeTwoActivity.class);
			}
			// The reversed timeline and the order are passed as Serializable extras, so the
			// timeline screen gets them in newest-first order.
			Bundle bundleall = new Bundle();
			bundleall.putSerializable("orderStateliList",
					(Serializable) orderStateliList);
			bundleall.putSerializable("order", order);
			intentall.putExtras(bundleall);
			startActivity(intentall);
			break;
		case R.id.img_head1:
		case R.id.ll_cook_yes:
			// Package type "3" opens a web page titled with the cook's name, and the break inside
			// skips the city check below.
			if(order.getPackage_type().equals("3")){
				Intent intentWeb = new Intent();
				intentWeb.putExtra("title", order.getKitchener().getName() + "");
				intentWeb.putExtra("url", "http://www.service.example/document/view/62");
				intentWeb.setClass(MyOrderDetailTwoActivity.this, WebViewActivity.class);
				startActivity(intentWeb);
				break;
			}
			// The cook detail screen opens only when the cook's city id equals the one held in
			// AppShareData; otherwise a toast asks the user to pick another cook.
			if(order.getKitchener().getCity_id()==AppShareData.city_id){
				Intent intentCook = new Intent(MyOrderDetailTwoActivity.this,
						CookDetailActivity.class);
				intentCook.putExtra("id", order.getKitchener().getId());
				startActivity(intentCook);
			}else{
				MainToast.show(MyOrderDetailTwoActivity.this, "本厨师与您不在同一个城市，请您预约其他厨师吧！", Toast.LENGTH_SHORT);
			}
			break;
		// All three cancel buttons share one confirmation dialog; only the positive button posts
		// the cancel, and the negative one just closes it.
		case R.id.btn_pay_clear:
		case R.id.btn_daichuli_clear:
		case R.id.btn_chulizhong_clear:
			new AlertDialog.Builder(this).setMessage("亲，您确定要取消订单吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkNetClear(order);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
			break;
		// Opens the private or standard pay screen with the isorder and isprom flags and the
		// order's own id.
		case R.id.btn_pay_ok:
			if (order != null) {
				Intent intentPay = null;
				if (!isPrivate) {
					intentPay = new Intent(MyOrderDetailTwoActivity.this,
							PayPromptlyActivity.class);
				} else {
					intentPay = new Intent(MyOrderDetailTwoActivity.this,
							PayPromptlyPrivateActivity.class);
				}
				intentPay.putExtra("isorder", true);
				intentPay.putExtra("isprom", false);
				intentPay.putExtra("orderid", order.getId());
				startActivity(intentPay);
			}
			break;
		// Both refund buttons open the same screen and pass it the whole order.
		case R.id.btn_order_back_money: // 预约退款
		case R.id.btn_order_back_money_ok: // 预约退款
			Intent intentBackMoney = new Intent(
					MyOrderDetailTwoActivity.this,
					OrderClearTimeActivity.class);
			intentBackMoney.putExtra("order", order);
			startActivity(intentBackMoney);
			break;
		case R.id.btn_fuwuzhong_ok:
			// Uses the id from the intent, not the loaded order, so it works even if the detail
			// load failed.
			checkNetFinish(orderid);
			break;
		case R.id.btn_comment:
			Intent intentComment = new Intent(
					MyOrderDetailTwoActivity.this,
					SubmitCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cookResult", order.getKitchener());
			bundle.putString("id", order.getId());
			intentComment.putExtras(bundle);
			startActivity(intentComment);
			break;
		}

	}

	/**
	 * Posts the finish request; no loading dialog is shown for it. On success it sets three
	 * refresh flags for other screens and reloads this one, while a malformed response is only
	 * printed.
	 */
	private void checkNetFinish(String id) {
		if (!CheckUtil.checkNet(MyOrderDetailTwoActivity.this)) {
			MainToast.show(MyOrderDetailTwoActivity.this,
					getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			NetUtil.post(MyOrderDetailTwoActivity.this, "https://www.service.example/api/bespeak/finish",
					map, new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										NetUtil.unescapeUnicode(responseInfo.result));
								if (jsonObject.getInt("code") == Constant.RESULT_OK) {
									AppShareData.isRefreshOrderAll = true;
									AppShareData.isRefreshOrderPay = true;
									AppShareData.isRefreshOrderComment = true;
									MainToast.show(MyOrderDetailTwoActivity.this, "欢迎下次使用",
											Toast.LENGTH_LONG);
									initData();
								} else {
									MainToast.show(
											MyOrderDetailTwoActivity.this,
											jsonObject.optString("error"),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							MainToast.show(MyOrderDetailTwoActivity.this,
									getResources().getString(R.string.netFail),
									Toast.LENGTH_SHORT);
						}
					});
		}
	}

	/**
	 * Posts the cancel request with the order captured at click time. On success it also sets the
	 * person-page flag, starts a reload of this screen and opens the cancel-confirmation screen,
	 * so the reload runs while that screen is in front.
	 */
	private void checkNetClear(final Order order) {
		if (!CheckUtil.checkNet(MyOrderDetailTwoActivity.this)) {
			MainToast.show(MyOrderDetailTwoActivity.this,
					getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", order.getId());
			NetUtil.post(MyOrderDetailTwoActivity.this,
					"https://www.service.example/api/bespeak/cancel", param,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										NetUtil.unescapeUnicode(responseInfo.result));
								if (jsonObject.getInt("code") == Constant.RESULT_OK) {
									AppShareData.isPersonFrag = true;
									AppShareData.isRefreshOrderAll = true;
									AppShareData.isRefreshOrderPay = true;
									AppShareData.isRefreshOrderComment = true;
									MainToast.show(MyOrderDetailTwoActivity.this, "订单已取消",
											Toast.LENGTH_LONG);
									initData();
									Intent intent = new Intent(
											MyOrderDetailTwoActivity.this,
											OrderClearOkActivity.class);
									intent.putExtra("order", order);
									startActivity(intent);
								} else {
									MainToast.show(
											MyOrderDetailTwoActivity.this,
											jsonObject.optString("error"),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							MainToast.show(MyOrderDetailTwoActivity.this,
									getResources().getString(R.string.netFail),
									Toast.LENGTH_SHORT);
						}
					});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each analytics resume call here is matched by the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
