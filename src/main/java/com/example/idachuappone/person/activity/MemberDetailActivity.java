/*
 * Shows the benefits of one membership tier and lets the user buy it with WeChat Pay or Alipay.
 * The tier comes either from a serialized MemberTypee in the intent, or from a server list matched
 * against the "id" extra. initData then picks a card background and a benefit list for that tier
 * and hands the list to MyAdapter. Tiers 3 to 5 also have a toggle that switches between a short
 * and a long list. After login is checked, the pay button asks the recharge endpoint for an order.
 * Alipay reports back through the handler, and WeChat through the static code read in onResume; on
 * success both either return RESULT_OK or open MainTWo.
 */
package com.example.idachuappone.person.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.MainTWo;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PayPromptlyPrivateActivity;
import com.example.idachuappone.index.alipay.Result;
import com.example.idachuappone.person.entity.MemberTypee;
import com.example.idachuappone.person.entity.MemberYouHui;
import com.example.idachuappone.ui.MyListView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title, tv_member_xieyi;
	private RelativeLayout rl_bg;
	private LinearLayout ll_weixin, ll_alipay, ll_foot, ll_member_on_off;
	private Button btn_back, btn_ok;
	private MyListView mlv_main;
	private ImageView img_weixin, img_alipay, img_member_kapian,
			img_member_on_off;
	private TextView tv_youhui_price;
	private List<MemberYouHui> lists;
	private MyAdapter myAdapter;

	private BitmapUtils bu;

	private CusProSmallBgDialog cusProDialog;

	/**
	 * Starts at 0, so WeChat is the chosen method before the user taps either option. onClick only
	 * starts a payment when the value is 0 or 1.
	 */
	private int payType = 0;// 微信支付0， 支付宝支付1
	private IWXAPI api;

	private String id;
	/**
	 * This one value sets the card background, which benefit list is built, whether the toggle is
	 * shown, the tint of the adapter rows and the path segment of the recharge URL.
	 */
	private int memberType;// 1: 体验会员, 2: 普通会员, 3: 银卡, 4: 金卡, 5: 钻石
	/**
	 * Static, so a value stored on the class before this screen resumes is seen in onResume.
	 * -10000 means no pending result, 0 means success and any other value means failure. onResume
	 * puts it back to -10000 once it has handled the value.
	 */
	public static int code = -10000;
	private MemberTypee memberTypee;

	/**
	 * Message id used to carry the Alipay result string from the pay thread to the handler.
	 */
	private static final int RQF_PAY = 290;

	/**
	 * When true, tiers 3 to 5 show their long benefit list instead of the short one. It is passed
	 * into initData3, initData4 and initData5 each time initData runs.
	 */
	private boolean is_open_close = false;
	/**
	 * Read from the intent. When true, a successful payment returns RESULT_OK to the caller and
	 * finishes this screen; otherwise it opens MainTWo.
	 */
	private boolean ispayprompty;

	/**
	 * The Handler is built when the activity is constructed, so handleMessage runs on that thread.
	 * That lets the result from the background pay thread show toasts and start activities safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				// Result.isSucc reads the static Result.sResult, so the string must be stored
				// before the check runs.
				Result.sResult = (String) msg.obj;
				String result;
				if (Result.isSucc()) {
					result = "充值成功";
					MainToast.show(MemberDetailActivity.this, result, Toast.LENGTH_SHORT);
					// Setting hasDegree to 1 later hides the payment footer for tier 1, through
					// the checks in getMemberTypee and onResume.
					PrefUtil.getInstance(MemberDetailActivity.this)
							.setHasDegree(1);
					AppShareData.isPersonFrag = true;
					if (ispayprompty) {
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						startActivity(new Intent(MemberDetailActivity.this,
								MainTWo.class));
					}
				} else {
					result = "支付未成功";
					MainToast.show(MemberDetailActivity.this, result, Toast.LENGTH_SHORT);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_detail);

		// The app has to be registered with the WeChat API before sendPayReq can hand a request to
		// it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");

		bu = BitmapUtilHelper.createBitmapUtil(this);

		cusProDialog = new CusProSmallBgDialog(this);

		// Defaults to false when the extra is absent, which leads to MainTWo being opened after a
		// successful payment.
		ispayprompty = getIntent()
				.getBooleanExtra("ispayprompty", false);

		id = getIntent().getStringExtra("id");

		initView();
		// 通过id来获取会员卡类型
		if (id == null || id.length() <= 0 || Integer.parseInt(id) == 0) {
			memberTypee = (MemberTypee) getIntent().getSerializableExtra(
					"memberTypee");
			// The degree string becomes the tier number. For example, "3" gives memberType 3,
			// which selects the silver card in initData.
			memberType = Integer.parseInt(memberTypee.getDegree());
			initData();
		} else {
			getMemberTypee();
		}
	}

	// 获取会员类型
	private void getMemberTypee() {
		// Without a network only a toast is shown, so the page keeps its empty list and no title.
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			NetUtil.get(this, "https://www.shop.example/api/user/member/list", 100,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// The body is unescaped before JSON parsing, so escaped characters
								// in names arrive as readable text.
								JSONObject jsonObject = new JSONObject(
										NetUtil.unescapeUnicode(responseInfo.result));

								if (jsonObject.getInt("code") == Constant.RESULT_OK) {

									List<MemberTypee> list = new ArrayList<MemberTypee>();
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject memberJson = jsonArray
												.getJSONObject(i);
										MemberTypee memberTypee = new MemberTypee();
										memberTypee.parseJson(memberJson);
										list.add(memberTypee);
									}

									// This loop assigns the field, because the local memberTypee
									// from the first loop is out of scope here. If several entries
									// share the degree, the last one wins; if none match, the
									// field keeps its previous value.
									for (int i = 0; i < list.size(); i++) {
										if (Integer.parseInt(id) == Integer
												.parseInt(list.get(i)
														.getDegree())) {
											memberTypee = list.get(i);
										}
									}

									memberType = Integer.parseInt(memberTypee
											.getDegree());
									initData();

									// The footer holds the payment controls. It is hidden only
									// when the user already holds a degree and this page shows
									// tier 1. For example, hasDegree 1 with degree "1" gives GONE,
									// while hasDegree 0 gives VISIBLE.
									if (PrefUtil.getInstance(MemberDetailActivity.this)
											.getHasDegree() != 0
											&& Integer
													.parseInt(memberTypee.getDegree()) == 1) {
										ll_foot.setVisibility(View.GONE);
									} else {
										ll_foot.setVisibility(View.VISIBLE);
									}

								} else {
									MainToast.show(MemberDetailActivity.this,
											jsonObject.getString("error"), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MainToast.show(
										MemberDetailActivity.this,
										getResources().getString(
												R.string.app_error), Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							MainToast.show(MemberDetailActivity.this,
									getResources().getString(R.string.netFail),
									Toast.LENGTH_SHORT);
						}
					});

		}

	}

	// 根据会员类型填充界面
	private void initData() {
		// Runs from onCreate, from the network callback and from each toggle tap. Each run builds
		// a fresh list and pushes it to the adapter again.
		tv_title.setText(memberTypee.getName() + "详情");
		if (memberType == 1) {
			rl_bg.setBackgroundResource(R.drawable.per_experience_vip);
			initData1();
		} else if (memberType == 2) {
			rl_bg.setBackgroundResource(R.drawable.general_vip);
			initData2();
		} else if (memberType == 3) {
			rl_bg.setBackgroundResource(R.drawable.per_silver_card);
			initData3(is_open_close);
		} else if (memberType == 4) {
			rl_bg.setBackgroundResource(R.drawable.per_gold_card);
			initData4(is_open_close);
		} else if (memberType == 5) {
			rl_bg.setBackgroundResource(R.drawable.per_diamond_vip);
			initData5(is_open_close);
		}
		// The card picture is loaded from the img3 URL of the chosen tier.
		bu.display(img_member_kapian, memberTypee.getImg3());
		initAdapter();

		// Tiers 1 and 2 build the same list whatever the toggle state, so their toggle row is
		// hidden.
		if (memberType == 1 || memberType == 2) {
			ll_member_on_off.setVisibility(View.GONE);
		} else {
			ll_member_on_off.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter keeps a reference to the list object, and each initDataN creates a new one.
	 * setList therefore has to run before notifyDataSetChanged, or the old list would still be
	 * shown.
	 */
	private void initAdapter() {
		myAdapter.setList(lists);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Tier 5 shows 4 benefits when collapsed and 8 when expanded; the first four are the same in
	 * both. Compared with tier 4, only the card wording and the coupon text differ.
	 */
	private void initData5(boolean isopen) {
		lists = new ArrayList<MemberYouHui>();
		if (isopen) {
			lists.add(new MemberYouHui(R.drawable.mem_gold_vip, "尊享钻石卡",
					"专员上门送上个性尊贵钻石卡"));
			lists.add(new MemberYouHui(R.drawable.gold_activity, "线下福利",
					"您将成为爱大厨线下活动的第一邀请对象"));
			lists.add(new MemberYouHui(R.drawable.silver_phone, "客服专线",
					"专线客服优先接待，尊享全面贴心服务"));
			lists.add(new MemberYouHui(R.drawable.gold_chief, "全城热厨",
					"预约不受距离限制，尽享全城厨师"));
			lists.add(new MemberYouHui(R.drawable.gold_new, "新品优享",
					"第一时间享受爱大厨新品服务"));
			lists.add(new MemberYouHui(R.drawable.coupon_mem, "定期送券",
					"每月定期赠送2张69元优惠券 "));
			lists.add(new MemberYouHui(R.drawable.gold_gift, "神秘礼物",
					"会员将不定期收到爱大厨的神秘礼品"));
			lists.add(new MemberYouHui(R.drawable.gold_name, "独特标示",
					"根据会员级别彰显会员尊贵身份"));
		} else {
			lists.add(new MemberYouHui(R.drawable.mem_gold_vip, "尊享钻石卡",
					"专员上门送上个性尊贵钻石卡"));
			lists.add(new MemberYouHui(R.drawable.gold_activity, "线下福利",
					"您将成为爱大厨线下活动的第一邀请对象"));
			lists.add(new MemberYouHui(R.drawable.silver_phone, "客服专线",
					"专线客服优先接待，尊享全面贴心服务"));
			lists.add(new MemberYouHui(R.drawable.gold_chief, "全城热厨",
					"预约不受距离限制，尽享全城厨师"));
		}

	}

	/**
	 * Tier 4 follows the same 4 or 8 item layout as tier 5, with gold card wording and its own
	 * coupon amount.
	 */
	private void initData4(boolean isopen) {
		lists = new ArrayList<MemberYouHui>();
		if (isopen) {
			lists.add(new MemberYouHui(R.drawable.mem_gold_vip, "尊享金卡",
					"专员上门送上个性尊贵金卡"));
			lists.add(new MemberYouHui(R.drawable.gold_activity, "线下福利",
					"您将成为爱大厨线下活动的第一邀请对象"));
			lists.add(new MemberYouHui(R.drawable.silver_phone, "客服专线",
					"专线客服优先接待，尊享全面贴心服务"));
			lists.add(new MemberYouHui(R.drawable.gold_chief, "全城热厨",
					"预约不受距离限制，尽享全城厨师"));
			lists.add(new MemberYouHui(R.drawable.gold_new, "新品优享",
					"第一时间享受爱大厨新品服务"));
			lists.add(new MemberYouHui(R.drawable.coupon_mem, "定期送券",
					"每月定期赠送2张49元优惠券 "));
			lists.add(new MemberYouHui(R.drawable.gold_gift, "神秘礼物",
					"会员将不定期收到爱大厨的神秘礼品"));
			lists.add(new MemberYouHui(R.drawable.gold_name, "独特标示",
					"根据会员级别彰显会员尊贵身份"));
		} else {
			lists.add(new MemberYouHui(R.drawable.mem_gold_vip, "尊享金卡",
					"专员上门送上个性尊贵金卡"));
			lists.add(new MemberYouHui(R.drawable.gold_activity, "线下福利",
					"您将成为爱大厨线下活动的第一邀请对象"));
			lists.add(new MemberYouHui(R.drawable.silver_phone, "客服专线",
					"专线客服优先接待，尊享全面贴心服务"));
			lists.add(new MemberYouHui(R.drawable.gold_chief, "全城热厨",
					"预约不受距离限制，尽享全城厨师"));
		}

	}

	/**
	 * Tier 3 shows 4 benefits when collapsed and 6 when expanded. The four shared items come first
	 * in both lists.
	 */
	private void initData3(boolean isopen) {
		lists = new ArrayList<MemberYouHui>();
		if (isopen) {
			lists.add(new MemberYouHui(R.drawable.gold_phone, "客服专线",
					"专线客服优先接待，尊享全面贴心服务"));
			lists.add(new MemberYouHui(R.drawable.silver_chief, "全城热厨",
					"预约不受距离限制，尽享全城厨师"));
			lists.add(new MemberYouHui(R.drawable.gold_new, "新品优享",
					"第一时间享受爱大厨新品服务"));
			lists.add(new MemberYouHui(R.drawable.coupon_mem, "定期送券",
					"每月定期赠送1张29元优惠券 "));
			lists.add(new MemberYouHui(R.drawable.gold_gift, "神秘礼物",
					"会员将不定期收到爱大厨的神秘礼品"));
			lists.add(new MemberYouHui(R.drawable.gold_name, "独特标示",
					"根据会员级别彰显会员尊贵身份"));
		} else {
			lists.add(new MemberYouHui(R.drawable.gold_phone, "客服专线",
					"专线客服优先接待，尊享全面贴心服务"));
			lists.add(new MemberYouHui(R.drawable.silver_chief, "全城热厨",
					"预约不受距离限制，尽享全城厨师"));
			lists.add(new MemberYouHui(R.drawable.gold_new, "新品优享",
					"第一时间享受爱大厨新品服务"));
			lists.add(new MemberYouHui(R.drawable.coupon_mem, "定期送券",
					"每月定期赠送1张29元优惠券 "));
		}

	}

	/**
	 * Tier 2 has one fixed list of 4 items, so it ignores the toggle state.
	 */
	private void initData2() {
		lists = new ArrayList<MemberYouHui>();
		lists.add(new MemberYouHui(R.drawable.experience_new, "新品优享",
				"第一时间享受爱大厨新品服务"));
		lists.add(new MemberYouHui(R.drawable.gold_discount, "优选特惠",
				"会员专享爱大厨合作伙伴生鲜食材折扣 "));
		lists.add(new MemberYouHui(R.drawable.gold_gift, "神秘礼物",
				"会员将不定期收到爱大厨的神秘礼品"));
		lists.add(new MemberYouHui(R.drawable.gold_name, "独特标示",
				"根据会员级别彰显会员尊贵身份"));
	}

	/**
	 * Tier 1 has one fixed list of 2 items. Both rows fall in the tinted range of getView, so the
	 * whole list is tinted.
	 */
	private void initData1() {
		lists = new ArrayList<MemberYouHui>();
		lists.add(new MemberYouHui(R.drawable.gift, "神秘礼物",
				"会员将不定期收到爱大厨的神秘礼品"));
		lists.add(new MemberYouHui(R.drawable.name, "独特标示",
				"根据会员级别彰显会员尊贵身份"));
	}

	/**
	 * Must run before initData, because the adapter, the title and the card views it uses are
	 * created and looked up here.
	 */
	private void initView() {
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_weixin.setOnClickListener(this);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_alipay.setOnClickListener(this);
		img_weixin = (ImageView) findViewById(R.id.img_weixin);
		img_alipay = (ImageView) findViewById(R.id.img_alipay);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		ll_foot = (LinearLayout) findViewById(R.id.ll_foot);
		mlv_main = (MyListView) findViewById(R.id.mlv_main);
		myAdapter = new MyAdapter(MemberDetailActivity.this);
		mlv_main.setAdapter(myAdapter);
		ll_member_on_off = (LinearLayout) findViewById(R.id.ll_member_on_off);
		ll_member_on_off.setOnClickListener(this);
		img_member_kapian = (ImageView) findViewById(R.id.img_member_kapian);
		img_member_on_off = (ImageView) findViewById(R.id.img_member_on_off);
		tv_youhui_price = (TextView) findViewById(R.id.tv_youhui_price);
		tv_member_xieyi = (TextView) findViewById(R.id.tv_member_xieyi);
		tv_member_xieyi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// The chosen icon and payType are updated together, so the highlight always matches the
		// method btn_ok will use.
		case R.id.ll_weixin:
			ImgPayType(img_weixin);
			payType = 0;
			break;
		// Flips the flag, swaps the toggle icon and rebuilds the list from scratch. Only tiers 3
		// to 5 show this row, so only they see a change.
		case R.id.ll_member_on_off:
			if (is_open_close) {
				is_open_close = false;
				img_member_on_off.setImageResource(R.drawable.img_member_close);
				initData();
			} else {
				is_open_close = true;
				img_member_on_off.setImageResource(R.drawable.img_member_open);
				initData();
			}
			break;
		case R.id.ll_alipay:
			ImgPayType(img_alipay);
			payType = 1;
			break;
		case R.id.tv_member_xieyi:
			Intent intent = new Intent();
			intent.putExtra("title", "爱大厨会员协议");
			intent.putExtra("url", "http://www.shop.example/document/view/40");
			intent.setClass(MemberDetailActivity.this, WebViewActivity.class);
			startActivity(intent);
			break;
		// With no stored UID the user is sent to login and no order request is made.
		case R.id.btn_ok:
			if (PrefUtil.getInstance(this).getUID() == null) {
				MainToast.show(this, "请先登录", Toast.LENGTH_SHORT);
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			if (payType == 0) {
				payWeixin();
			} else if (payType == 1) {
				payWithAlipay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts like a radio group: both icons are reset to unselected, then only the passed one is
	 * marked.
	 */
	private void ImgPayType(ImageView img) {
		img_weixin.setImageResource(R.drawable.icon_select);
		img_alipay.setImageResource(R.drawable.icon_select);
		img.setImageResource(R.drawable.icon_select_p);
	}

	/**
	 * The URL is built from memberType; for example, tier 4 gives ".../recharge/4/alipay". The
	 * progress dialog is dismissed in both callbacks before anything else happens.
	 */
	private void payWithAlipay() {
		cusProDialog.show();
		NetUtil.get(MemberDetailActivity.this, "https://www.shop.example/api/user/recharge/"
				+ memberType + "/alipay", 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cusProDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									NetUtil.unescapeUnicodealipay(responseInfo.result));
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								// The "data" string is handed as is to PayTask as the order
								// information.
								payAlipayYes(jsonObject.optString("data"));
							} else {
								MainToast.show(MemberDetailActivity.this,
										jsonObject.optString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							// A parse error here only prints the stack trace; no toast is shown on
							// this path.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						cusProDialog.dismiss();
						MainToast.show(MemberDetailActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result string
	 * is then posted to the handler under RQF_PAY.
	 */
	private void payAlipayYes(final String info) {
		Thread payThread = new Thread() {
			public void run() {
				PayTask aliPay = new PayTask(MemberDetailActivity.this);
				String result = aliPay.pay(info);

				Message msg = handler.obtainMessage(RQF_PAY);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		payThread.start();
	}

	/**
	 * Same request shape as Alipay, with the "/weixin" suffix. The outcome does not come back here
	 * but through the static code checked in onResume.
	 */
	private void payWeixin() {
		cusProDialog.show();
		NetUtil.get(MemberDetailActivity.this, "https://www.shop.example/api/user/recharge/"
				+ memberType + "/weixin", 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cusProDialog.dismiss();
						try {
							// The response is parsed twice: this unescaped copy is only used to
							// check the code, while GetPrepayIdResult parses the raw body.
							JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								GetPrepayIdResult results = new GetPrepayIdResult();
								results.parseFrom(responseInfo.result);
								sendPayReq(results);
							} else {
								MainToast.show(MemberDetailActivity.this,
										jsonObject.optString("error"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MainToast.show(MemberDetailActivity.this,
									getResources().getString(R.string.app_error),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						cusProDialog.dismiss();
						MainToast.show(MemberDetailActivity.this,
								getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}

	// 微信生成订单
	private static class GetPrepayIdResult {

		/**
		 * Log tag used by parseFrom when it is given null or empty content.
		 */
		private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetPrepayIdResult";

		public String prepayId;
		public String noncestr;
		public String timestamp;
		public String sign;
		public String errMsg;

		public int errCode;
		/**
		 * Starts as ERR_OTHER. parseFrom changes it to ERR_OK when a "data" object is read, or to
		 * ERR_JSON on any failure.
		 */
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		// 从服务器获取到的返回内容，我们需要自己做处理成我们可以调用的参数
		public void parseFrom(String content) {
			// The four signing fields come from the nested "data" object, while errcode and errmsg
			// are read from the top level. If either top-level key is missing, the exception sets
			// ERR_JSON even though the data fields were already filled.
			if (content != null && content.length() > 0) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("data")) {
						prepayId = json.getJSONObject("data").getString(
								"prepayid");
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
			} else {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}

	}

	/**
	 * Status values that parseFrom records about the prepay response.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/**
	 * Copies the server-signed prepay fields into a PayReq, with a fixed package value of
	 * "Sign=WXPay". sendReq then passes the request to the WeChat app, which runs the payment
	 * outside this screen.
	 */
	private void sendPayReq(GetPrepayIdResult result) {

		PayReq req = new PayReq();
		req.appId = "YOUR_WEIXIN_APP_ID";
		req.partnerId = "YOUR_WEIXIN_PARTNER_ID";
		req.prepayId = result.prepayId;
		req.nonceStr = result.noncestr;
		req.timeStamp = result.timestamp;
		req.packageValue = "Sign=WXPay";
		req.sign = result.sign;
		api.sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Code 0 is treated as success. The static codes on this class and on both PayPromptly
		// activities are reset, so the same result is not handled again on a later resume.
		if (MemberDetailActivity.code == 0) {
			MainToast.show(this, "充值成功", Toast.LENGTH_SHORT);
			PrefUtil.getInstance(this).setHasDegree(1);
			AppShareData.isPersonFrag = true;
			MemberDetailActivity.code = -10000;
			PayPromptlyActivity.code = -10000;
			PayPromptlyPrivateActivity.code = -10000;
			if (ispayprompty) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				startActivity(new Intent(this, MainTWo.class));
			}
		} else if (MemberDetailActivity.code != -10000) {
			MainToast.show(this, "支付未成功", Toast.LENGTH_SHORT);
			MemberDetailActivity.code = -10000;
			PayPromptlyActivity.code = -10000;
			PayPromptlyPrivateActivity.code = -10000;
		}
		// The footer check is repeated here so that both ways of loading the tier are covered,
		// including right after a successful payment sets hasDegree. The null guard covers the
		// time before the network fetch has filled memberTypee.
		if (memberTypee != null) {
			if (PrefUtil.getInstance(this).getHasDegree() != 0
					&& Integer.parseInt(memberTypee.getDegree()) == 1) {
				ll_foot.setVisibility(View.GONE);
			} else {
				ll_foot.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Renders the benefit rows. It reads memberType from the enclosing activity to choose the tint
	 * for the top rows.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<MemberYouHui> list;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public void setList(List<MemberYouHui> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Before the first setList the list is null, so the list view shows zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New row views get their child views looked up once and stored in a ViewHolder tag;
			// recycled views reuse that tag.
			if (convertView == null) {
				convertView = LinearLayout.inflate(context,
						R.layout.simple_member_type_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ll = (LinearLayout) convertView
						.findViewById(R.id.ll_member_youhui);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_member_youhui_content);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_member_youhui_title);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.img_member_youhui);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only rows 0 and 1 get the tier's tinted background, and later rows are white. For
			// example, with tier 3, rows 0 and 1 get silver_bg and row 2 onward is white.
			if (position > 1) {
				viewHolder.ll.setBackgroundResource(R.color.white);
			} else if (memberType == 1) {
				viewHolder.ll
						.setBackgroundResource(R.drawable.experience_bg);
			} else if (memberType == 2) {
				viewHolder.ll.setBackgroundResource(R.drawable.general_bg);
			} else if (memberType == 3) {
				viewHolder.ll.setBackgroundResource(R.drawable.silver_bg);
			} else if (memberType == 4) {
				viewHolder.ll.setBackgroundResource(R.drawable.gold_bg);
			} else if (memberType == 5) {
				viewHolder.ll.setBackgroundResource(R.drawable.diamond_bg);
			}

			MemberYouHui memberYouHui = list.get(position);

			viewHolder.tv_title.setText(memberYouHui.getTitle());
			viewHolder.tv_content.setText(memberYouHui.getContent());
			viewHolder.img.setImageResource(memberYouHui.getImg());
			return convertView;
		}

	}

	/**
	 * Caches the four child views of one row so getView does not look them up again.
	 */
	private class ViewHolder {
		public LinearLayout ll;
		public TextView tv_title;
		public TextView tv_content;
		public ImageView img;
	}
}
