/*
 * Shows one cook's profile, fetched by the id passed in the launching Intent, and lets the user
 * pick a dining time and a package before going on to booking. onCreate binds the views, then
 * initCookResult requests the cook's info. Its success callback stores cookResult and calls
 * setViewData, which fills the views, fetches at most two comments, builds the package dialog and,
 * when work days exist, the two-wheel time dialog. Every click goes through onClick, which reads
 * the shared state cookResult, detailTimeFormat and packagesub; booking proceeds only once all
 * three are set. Favoriting needs a login and repeats itself after LoginActivity returns
 * RESULT_OK, while share outcomes come back through a listener that posts codes to a Handler for
 * toasts.
 */
package com.example.idachuappone.cook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.LoadingActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.adapter.CookGreedImageAdapter;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.dialog.DialogPackage;
import com.example.idachuappone.index.action.CookDto;
import com.example.idachuappone.index.activity.CommentListActivity;
import com.example.idachuappone.index.adapter.CommentAdapter;
import com.example.idachuappone.index.entity.Comment;
import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.ui.MyListView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.example.idachuappone.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厨师详情
 */
@SuppressLint("NewApi")
public class CookDetailActivity extends BaseActivity implements
		OnClickListener {

	private ImageView img_star, img_ceng, img_cook_head;

	private TextView tv_name, tv_bespeak_num, tv_service_for, tv_comment_num,
			tv_greed, tv_time, tv_packages;

	/**
	 * Day wheel of the time dialog; its current item indexes cookResult's work-day list and is
	 * read when the OK button builds detailTimeFormat.
	 */
	WheelView date;
	private Button btn_promptly_submit, btn_promptly_submit1;

	private GridView gv_cook_greed;

	private LinearLayout ll_comment_all, ll_comment_1, ll_time, ll_packages;

	private BitmapUtils bu;

	private Button btn_back, btn_share;

	private CookResult cookResult;

	/**
	 * id comes from the Intent extra "id"; detailTimeFormat is set only by the time dialog's OK
	 * button, and booking is refused while it is null or blank.
	 */
	private String id, detailTimeFormat;

	private CookGreedImageAdapter cookGreedImageAdapter;

	private CommentAdapter commentAdapter;

	private RelativeLayout rl_ceng;

	private MyListView lv_comment;

	/**
	 * timeDialog and dialogPackages are built once the cook data has arrived; dialogShare and
	 * headCookDialog are rebuilt on each tap of their buttons.
	 */
	private Dialog timeDialog, dialogShare, headCookDialog, dialogPackages;

	/**
	 * Saved hour-wheel position for each work day, one slot per day, all starting at 0, so
	 * returning to a day restores the hour last picked for it.
	 */
	private int[] selectedHourPerDay;

	/**
	 * Day whose hours the hour wheel currently shows; updateHours sets it, and the hour listener
	 * writes into this slot of selectedHourPerDay.
	 */
	private int activeDayIndex;

	/**
	 * True while the day wheel is being dragged; both change listeners skip their work then, and
	 * the scroll-finished listener does one update instead.
	 */
	private boolean scrolling = false;

	WheelView hours;

	private ImageView img_collect;

	private TextView btn_ok;

	/**
	 * Set only by the package dialog's callback; booking is refused while it is null.
	 */
	private Packages packagesub;// 提交的时候套餐

	// 回復頁歸來時，重新執行
	private int LoginRequest = 15;

	/**
	 * bu must exist before initCookResult's callback reaches setViewData, which displays images
	 * with it, and ShareSDK is initialised before any share tap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_detail_two2);

		ShareSDK.initSDK(this);

		bu = BitmapUtilHelper.createBitmapUtil(this);
		id = getIntent().getStringExtra("id");
		initView();
		// Loads the cook only when the network check passes; otherwise a toast is shown, the views
		// stay empty and nothing retries.
		checkNet();
		img_cook_head.setFocusable(true);
	}

	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this,
					getResources().getString(R.string.txt_network),
					Toast.LENGTH_SHORT);
		} else {
			initCookResult();
		}
	}

	/**
	 * The response text goes through NetUtil.unescapeUnicode before CookDto parses it. Any
	 * exception thrown while parsing or filling views becomes a toast of its message, and
	 * cookResult keeps its earlier value, null on first load, so the null-checking click cases do
	 * nothing.
	 */
	private void initCookResult() {
		showDialogLoading();
		NetUtil.get(this, "https://www.chefhome.example/api/kitchener/info/" + id, 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						dismissDialogLoading();
						String json = NetUtil
								.unescapeUnicode(responseInfo.result);

						CookDto cookDto = new CookDto();
						try {
							// Both submit buttons are enabled before parsing; setViewData may
							// disable them again when bookings are closed or no work days are
							// listed.
							btn_promptly_submit.setEnabled(true);
							btn_promptly_submit1.setEnabled(true);
							cookResult = cookDto.getCookResult(
									CookDetailActivity.this, json);

							setViewData();
						} catch (Exception e) {

							MainToast.show(CookDetailActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						dismissDialogLoading();
						MainToast.show(CookDetailActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_SHORT);
					}

				});
	}

	/**
	 * Binds views and click listeners only; no cook data exists yet, so everything that depends on
	 * it waits for setViewData.
	 */
	private void initView() {

		img_ceng = (ImageView) findViewById(R.id.img_ceng);
		img_ceng.setOnClickListener(this);

		// Returning true consumes every touch on img_ceng, so views beneath it receive none.
		img_ceng.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		rl_ceng = (RelativeLayout) findViewById(R.id.rl_ceng);
		rl_ceng.setOnClickListener(this);

		// img_ceng and rl_ceng show while the stored flag is false; tapping either sets it to true
		// in onClick, so they appear only until that first tap.
		if(!PrefUtil.getInstance(this).getCookYinDao()) {
			img_ceng.setVisibility(View.VISIBLE);
			rl_ceng.setVisibility(View.VISIBLE);
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);

		gv_cook_greed = (GridView) findViewById(R.id.gv_cook_greed);

		cookGreedImageAdapter = new CookGreedImageAdapter(this);

		gv_cook_greed.setAdapter(cookGreedImageAdapter);

		img_collect = (ImageView) findViewById(R.id.img_collect);
		img_collect.setOnClickListener(this);

		ll_comment_all = (LinearLayout) findViewById(R.id.ll_comment_all);
		ll_comment_all.setOnClickListener(this);

		ll_comment_1 = (LinearLayout) findViewById(R.id.ll_comment_1);
		ll_comment_1.setOnClickListener(this);

		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.smoothScrollTo(0, 20);

		lv_comment = (MyListView) findViewById(R.id.lv_comment);

		// The comment adapter gets its own BitmapUtils instance rather than sharing bu.
		commentAdapter = new CommentAdapter(this,
				BitmapUtilHelper.createBitmapUtil(this));
		lv_comment.setAdapter(commentAdapter);

		lv_comment.setFocusable(false);

		tv_greed = (TextView) findViewById(R.id.tv_greed);

		tv_name = (TextView) findViewById(R.id.tv_name);
		img_star = (ImageView) findViewById(R.id.img_star);
		tv_bespeak_num = (TextView) findViewById(R.id.tv_bespeak_num);
		tv_service_for = (TextView) findViewById(R.id.tv_service_for);

		img_cook_head = (ImageView) findViewById(R.id.img_cook_head);
		img_cook_head.setOnClickListener(this);

		btn_promptly_submit = (Button) findViewById(R.id.btn_promptly_submit);
		btn_promptly_submit.setOnClickListener(this);

		btn_promptly_submit1 = (Button) findViewById(R.id.btn_promptly_submit1);
		btn_promptly_submit1.setOnClickListener(this);

		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);

		ll_packages = (LinearLayout) findViewById(R.id.ll_packages);
		ll_packages.setOnClickListener(this);

		tv_packages = (TextView) findViewById(R.id.tv_packages);

		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
	}

	/**
	 * Runs only after cookResult is parsed. It must run before the time or package rows can open
	 * anything, because it is what creates dialogPackages and timeDialog.
	 */
	private void setViewData() {

		// With ten or more recipes both buttons read 选菜预订, matching the branch in onClick that
		// then opens CookXuanGreedActivity.
		if (getEnough10()) {
			btn_promptly_submit.setText("选菜预订");
			btn_promptly_submit1.setText("选菜预订");
		}

		// Joins the tag names, each followed by 、, then drops the last character: tags A and B
		// give "A、B、", cut to "A、B". With no tags the text falls back to 家常菜.
		if (cookResult.getTags() != null && cookResult.getTags().size() > 0) {
			String tag = "";
			for (int i = 0; i < cookResult.getTags().size(); i++) {
				tag = tag + cookResult.getTags().get(i).getName() + "、";
			}
			tv_greed.setText(tag.substring(0, tag.length() - 1));
		} else {

			tv_greed.setText("家常菜");
		}
		// The small head image is shown cropped round, using 23dp converted to pixels; a failed
		// load leaves the view as it is.
		bu.display(img_cook_head, cookResult.getHead_small(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						((ImageView) container)
								.setImageBitmap(BitmapUtilHelper
										.getCroppedRoundBitmap(bitmap,
												Utils.dip2px(
														CookDetailActivity.this,
														23)));
					}

					@Override
					public void onLoadFailed(View container,
							String arg1, Drawable arg2) {

					}
				});

		// is_favorite 1 shows the filled collect icon and any other value the plain one; onClick
		// uses the same test to choose between the delete and add requests.
		if (cookResult.getIs_favorite() == 1) {
			img_collect.setImageResource(R.drawable.icon_collection_p);

		} else {
			img_collect.setImageResource(R.drawable.icon_collection);
		}
		tv_service_for.setText(cookResult.getService_for());
		tv_bespeak_num.setText(cookResult.getBespeak_num());
		tv_name.setText(cookResult.getName());
		commentAdapter.setTitle(cookResult.getName());

		// The star string, parsed as a double, picks one of five icons by strict thresholds: 4.5
		// gives five, 4.0 gives four, 1.0 or less gives one. A non-numeric value throws, which
		// initCookResult's catch turns into a toast.
		if (Double.valueOf(cookResult.getStar()) > 4) {
			img_star.setBackgroundResource(R.drawable.icon_star05);
		} else if (Double.valueOf(cookResult.getStar()) > 3) {
			img_star.setBackgroundResource(R.drawable.icon_star04);
		} else if (Double.valueOf(cookResult.getStar()) > 2) {
			img_star.setBackgroundResource(R.drawable.icon_star03);
		} else if (Double.valueOf(cookResult.getStar()) > 1) {
			img_star.setBackgroundResource(R.drawable.icon_star02);
		} else {
			img_star.setBackgroundResource(R.drawable.icon_star01);
		}

		tv_comment_num.setText("服务评价(" + cookResult.getComment_num() + ")");

		// 根据评论设置按钮
		if (cookResult.getComment_num() > 0) {
			btn_promptly_submit1.setVisibility(View.VISIBLE);
		} else {

			btn_promptly_submit.setVisibility(View.VISIBLE);
		}

		// 设置评论
		if (cookResult.getComment_num() > 2) {

			ll_comment_all.setVisibility(View.VISIBLE);
			netWorkComment();
		} else {
			ll_comment_all.setVisibility(View.GONE);
			netWorkComment();
		}

		cookGreedImageAdapter.setList(cookResult.getRecipe());
		cookGreedImageAdapter.notifyDataSetChanged();

		// A closing notice from LoadingActivity.welcome replaces both button texts with its title
		// and disables them, overriding the 选菜预订 label set above.
		if (LoadingActivity.welcome.getCloseBespeak() != null) {
			btn_promptly_submit.setText(LoadingActivity.welcome
					.getCloseBespeak().getTitle());
			btn_promptly_submit.setEnabled(false);

			btn_promptly_submit1.setText(LoadingActivity.welcome
					.getCloseBespeak().getTitle());
			btn_promptly_submit1.setEnabled(false);
		}

		// The package dialog is built now but shown only when ll_packages is tapped.
		showPackageDialog(cookResult.getPackages());

		// Without work days the cook counts as fully booked: both buttons are disabled with a
		// full-booking text and no time dialog is built, so ll_time taps do nothing.
		if (cookResult == null || cookResult.getWork_day() == null) {

			tv_time.setTextColor(getResources().getColor(
					R.color.color_two_submit_bg_false));
			tv_time.setText("该厨师预订已满");
			btn_promptly_submit.setEnabled(false);
			btn_promptly_submit.setText("预订已满，请选择其他厨师");
			btn_promptly_submit1.setEnabled(false);
			btn_promptly_submit1.setText("预订已满，请选择其他厨师");
		} else {

			// Must be filled before showTime, whose updateHours reads one slot per work day.
			selectedHourPerDay = new int[cookResult.getWork_day().size()];
			for (int i = 0; i < selectedHourPerDay.length; i++) {
				selectedHourPerDay[i] = 0;
			}

			timeDialog = showTime();
		}

	}

	private void showPackageDialog(List<Packages> packages) {
		DialogPackage dialogPackage = new DialogPackage(packages, this);
		// The title suffix shows the per-recipe extra price. Choosing a package writes
		// name/price元(description) into tv_packages, for example X, 99 and D give "X/99元(D)",
		// stores it as packagesub and closes the dialog.
		dialogPackages = dialogPackage.showPackageDialog(this, "(加菜一道"
				+ cookResult.getPer_recipe_price() + "元)",
				new DialogPackage.CallBack() {

					@Override
					public void btnOk(Packages packagex) {
						tv_packages.setText(packagex.getName() + "/"
								+ packagex.getPrice() + "元("
								+ packagex.getDescription() + ")");
						packagesub = packagex;
						dialogPackages.dismiss();

					}
				});
	}

	/**
	 * 请求评论数据
	 */
	private void netWorkComment() {

		// Requests only the first page of comments, keyed by cookResult's id, so it can run only
		// after cookResult is set.
		NetUtil.get(this, "https://www.chefhome.example/api/kitchener/comment/" + cookResult.getId()
				+ "?page=1", 100,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);

							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								JSONObject jsonObjectdata = jsonObject
										.optJSONObject("data");

								JSONArray jsonArray = jsonObjectdata
										.getJSONArray("results");
								List<Comment> list = new ArrayList<Comment>();
								JSONObject commentJson;

								// At most two comments are parsed: 5 results give size 2 and 1
								// result gives 1. An entry that fails to parse is logged and
								// skipped, so the others still show.
								int size = jsonArray.length() <= 2 ? jsonArray
										.length() : 2;
								for (int i = 0; i < size; i++) {
									try {
										commentJson = jsonArray
												.getJSONObject(i);
										Comment comment = new Comment();
										list.add(comment
												.parseJson(commentJson));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// ll_comment_1 is hidden when nothing parsed; the list goes to the
								// adapter in either case, even when empty.
								if (list != null && list.size() > 0) {

									ll_comment_1.setVisibility(View.VISIBLE);
								} else {

									ll_comment_1.setVisibility(View.GONE);
								}
								commentAdapter.setDataForLoader(list, true);
							} else {
								MainToast.show(
										CookDetailActivity.this,
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MainToast.show(CookDetailActivity.this,
								getResources().getString(R.string.netFail),
								Toast.LENGTH_SHORT);

					}
				});
	}

	/**
	 * One dispatcher, switching on view id, for every clickable view on this screen and in the
	 * dialogs this activity builds.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_share:

			dialogShare = createBottomShareDialog();
			dialogShare.show();
			break;
		case R.id.img_collect:

			// A null or blank stored UID counts as logged out. showLogin opens the login screen,
			// and onActivityResult clicks this icon again after a successful login so the toggle
			// goes ahead.
			String token = PrefUtil.getInstance(this).getUID();
			if (token == null || token.trim().length() <= 0) {

				/**
				 * 去登陆
				 */
				showLogin();
				return;
			} else if (cookResult != null) {// 厨师数据未加载时不处理
				// The current is_favorite picks delete or add. Only on a successful response are
				// the icon, the flag and AppShareData.isRefreshCollect updated, so a failed
				// request leaves the state as it was.
				if (cookResult.getIs_favorite() == 1) {

					HashMap<String, String> params = new HashMap<String, String>();

					params.put("id", cookResult.getId());
					NetUtil.post(this, "https://www.chefhome.example/api/favorite/kitchener/delete", params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									img_collect
											.setImageResource(R.drawable.icon_collection);
									cookResult.setIs_favorite(0);
									AppShareData.isRefreshCollect = true;
									MainToast.show(CookDetailActivity.this,
											"取消收藏", Toast.LENGTH_SHORT);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

									MainToast.show(
											CookDetailActivity.this,
											getResources().getString(
													R.string.netFail),
											Toast.LENGTH_SHORT);
								}
							});

				} else {
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("id", cookResult.getId());
					NetUtil.post(this, "https://www.chefhome.example/api/favorite/kitchener/add", params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									img_collect
											.setImageResource(R.drawable.icon_collection_p);
									cookResult.setIs_favorite(1);
									AppShareData.isRefreshCollect = true;
									MainToast.show(CookDetailActivity.this,
											"收藏成功", Toast.LENGTH_SHORT);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

									MainToast.show(
											CookDetailActivity.this,
											getResources().getString(
													R.string.netFail),
											Toast.LENGTH_SHORT);

								}
							});
				}
			}
			break;
		case R.id.img_cook_head:
			// Rebuilt on each tap; it is null until the cook has loaded, and then nothing opens.
			headCookDialog = createCookHeadDialog(this);

			if (headCookDialog != null)
				headCookDialog.show();
			break;
		case R.id.ll_time:
			// timeDialog stays null until setViewData has run and also when there are no work
			// days, so early taps do nothing.
			if (timeDialog != null) {
				MobclickAgent.onEvent(this, "KITCHENER-TIME");
				timeDialog.show();
			}
			break;
		case R.id.ll_packages:
			if (dialogPackages != null) {
				MobclickAgent.onEvent(this, "KITCHENER-PACKAGE");
				dialogPackages.show();
			}
			break;
		case R.id.ll_comment_all:

			MobclickAgent.onEvent(this, "KITCHENER-COMMENT-ALL");

			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("title", cookResult.getName());
			intent.putExtra("id", cookResult.getId());
			startActivity(intent);
			break;

		case R.id.btn_promptly_submit1:
		case R.id.btn_promptly_submit:

			// Checks run in order, first that work days exist, then that a time is chosen, then
			// that a package is chosen; the first one that fails shows a toast and stops.
			if (cookResult == null || cookResult.getWork_day() == null) {
				MainToast.show(this, "该厨师预订已满", Toast.LENGTH_SHORT);
				return;
			}

			if (detailTimeFormat == null
					|| detailTimeFormat.trim().length() == 0) {
				MainToast.show(this, "请选择用餐时间", Toast.LENGTH_SHORT);
				return;
			}

			if (packagesub == null) {
				MainToast.show(this, "请选择做几个菜", Toast.LENGTH_SHORT);
				return;
			}

			Intent intentpro;
			Bundle bundlepro = new Bundle();
			// Fewer than ten recipes open CookPromptlyActivity and ten or more open
			// CookXuanGreedActivity; both receive the cook, the time string, the package and the
			// enough10 flag.
			if (!getEnough10()) {
				intentpro = new Intent(this, CookPromptlyActivity.class);
				bundlepro.putBoolean("enough10", false);
			} else {
				intentpro = new Intent(this, CookXuanGreedActivity.class);
				bundlepro.putBoolean("enough10", true);
			}

			MobclickAgent.onEvent(this, "KITCHENER-RECIPE");
			bundlepro.putSerializable("cookDetail", cookResult);
			bundlepro.putString("detailTimeFormat", detailTimeFormat);
			bundlepro.putSerializable("packagesub", packagesub);
			intentpro.putExtras(bundlepro);

			startActivity(intentpro);

			break;
		case R.id.img_ceng:
		case R.id.rl_ceng:
			// Hides both views and stores true, so initView keeps them hidden on later visits.
			img_ceng.setVisibility(View.GONE);
			rl_ceng.setVisibility(View.GONE);
			PrefUtil.getInstance(this).setCookYinDao(true);
			break;
		case R.id.btn_ok:

			// Builds the time from both wheels: the current day's date, a space, the selected
			// entry of that day's hh array, then ":00". A date D and hour "18" give "D 18:00",
			// which ComUtil.FormatCalenderTime4 formats for tv_time.
			detailTimeFormat = cookResult.getWork_day()
					.get(date.getCurrentItem()).getDate()
					+ " "
					+ cookResult.getWork_day().get(date.getCurrentItem())
							.getHh()[hours.getCurrentItem()] + ":00";
			tv_time.setText(ComUtil.FormatCalenderTime4(detailTimeFormat));
			timeDialog.dismiss();

			break;
		// The empty area of the share sheet and its cancel text both only close the sheet.
		case R.id.ll_dismiss: // 空白处点击
		case R.id.txt_share_sel_cancel: // 取消分享
			dialogShare.dismiss();

			break;
		case R.id.lLayout_share_to_qq:// QQ空间
			// Each of the four share cases needs loaded cook data, closes the sheet, fills
			// ShareParams from the cook's name, large head image and profile page address, and
			// reports its outcome through paListener.
			if (cookResult != null) {
				dialogShare.dismiss();
				SinaWeibo.ShareParams qzoneParams = new SinaWeibo.ShareParams();
				qzoneParams.setTitle("美食家厨师" + cookResult.getName());
				qzoneParams.setTitleUrl("http://www.chefhome.example/kitchener/view/"
						+ cookResult.getId()); // 标题的超链接
				qzoneParams.setText("全城热约，私厨上门做饭！69元约个私厨上门做饭，窝在沙发上看完电视，美味佳肴就上桌啦！"); // 分享文本
				qzoneParams.setImageUrl(cookResult.getHead());
				qzoneParams.setSite(getString(R.string.app_name));
				qzoneParams.setSiteUrl("http://www.chefhome.example/kitchener/view/"
						+ cookResult.getId()); // 网站的地址
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行分享
				qzone.share(qzoneParams);
			}
			break;
		case R.id.lLayout_share_to_sina:// 新浪微博
			if (cookResult != null) {
				dialogShare.dismiss();
				// For Weibo everything goes into one text, with the profile address and a mention
				// appended, plus the image.
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setText("全城热约，私厨上门做饭！69元约个私厨上门做饭，窝在沙发上看完电视，美味佳肴就上桌啦！http://www.chefhome.example/kitchener/view/"
						+ cookResult.getId()
						+ "  @美食家");
				sp.setImageUrl(cookResult.getHead());
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				weibo.share(sp);

			}
			break;
		case R.id.lLayout_share_to_weixin:// 微信好友

			if (cookResult != null) {
				dialogShare.dismiss();
				SinaWeibo.ShareParams spweixin = new SinaWeibo.ShareParams();
				spweixin.setTitle("美食家厨师" + cookResult.getName());
				spweixin.setText("全城热约，私厨上门做饭！69元约个私厨上门做饭，窝在沙发上看完电视，美味佳肴就上桌啦！");
				spweixin.setImageUrl(cookResult.getHead());
				spweixin.setUrl("http://www.chefhome.example/kitchener/view/"
						+ cookResult.getId());
				// Shared as a web page, so the set URL becomes the link target.
				spweixin.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				weixin.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行分享
				weixin.share(spweixin);
			}
			break;
		case R.id.lLayout_share_to_wxpy:// 微信朋友圈
			if (cookResult != null) {
				dialogShare.dismiss();
				SinaWeibo.ShareParams spweixinf = new SinaWeibo.ShareParams();
				// For moments the promotional sentence is used as the title, and no separate text
				// is set.
				spweixinf
						.setTitle("全城热约，私厨上门做饭！69元约个私厨上门做饭，窝在沙发上看完电视，美味佳肴就上桌啦！");
				spweixinf.setImageUrl(cookResult.getHead());
				spweixinf.setUrl("http://www.chefhome.example/kitchener/view/"
						+ cookResult.getId());
				spweixinf.setShareType(Platform.SHARE_WEBPAGE);

				Platform weixinf = ShareSDK.getPlatform(WechatMoments.NAME);
				weixinf.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行分享
				weixinf.share(spweixinf);
			}
			break;
		case R.id.rLayout_head_dialog:
			headCookDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The LoginRequest code ties the login result back to onActivityResult.
	 */
	public void showLogin() {
		MainToast.show(this, "请先登录", Toast.LENGTH_SHORT);
		startActivityForResult(new Intent(this, LoginActivity.class),
				LoginRequest);
	}

	/**
	 * Only a successful return from this screen's own login request clicks the collect icon again,
	 * so the favorite toggle the user started now runs with a UID present.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == LoginRequest)
				&& (resultCode == Activity.RESULT_OK)) {
			img_collect.performClick();
		}
	}

	/**
	 * Builds a full-screen dialog with the large head image, or returns null when cookResult is
	 * null. A progress view stays visible until the image loads and is then hidden; tapping the
	 * image or the surrounding layout closes the dialog.
	 */
	public Dialog createCookHeadDialog(Context context) {
		Dialog headDialog = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_cookhead_dialog, null);// 得到加载view

		// Screen size is used both as the view's minimum size and as the window's width and
		// height, so the dialog fills the screen.
		int wdith = Utils.getScreenWidth(this);
		int height = Utils.getScreenHeight(this);
		v.setMinimumHeight(height);
		v.setMinimumWidth(wdith);

		ImageView img_head_dialog = (ImageView) v
				.findViewById(R.id.img_head_dialog);
		img_head_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				headCookDialog.dismiss();
			}
		});

		if (cookResult != null) {

			TextView tv = (TextView) v.findViewById(R.id.tv_name);
			tv.setText(cookResult.getName());

			RelativeLayout rLayout_head_dialog = (RelativeLayout) v
					.findViewById(R.id.rLayout_head_dialog);
			rLayout_head_dialog.setOnClickListener(this);

			final RelativeLayout rLayout_head_dialog_progress = (RelativeLayout) v
					.findViewById(R.id.rLayout_head_dialog_progress);

			bu.display(img_head_dialog, cookResult.getHead(),
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadFailed(View arg0, // 这个参数是显示图片 的ImageView
								String arg1, Drawable arg2) {
						}

						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {

							rLayout_head_dialog_progress
									.setVisibility(View.GONE);
							((ImageView) container).setImageBitmap(bitmap);

						}
					});

			headDialog = new Dialog(context, R.style.cusLargeHeadDialog);// 创建自定义样式dialog
			headDialog.setContentView(v);// 设置布局
			Window window = headDialog.getWindow();
			LayoutParams wl = window.getAttributes();
			wl.width = wdith;
			wl.height = height;
			window.setAttributes(wl);
			headDialog.setCanceledOnTouchOutside(true);
		}
		return headDialog;

	}

	/**
	 * Inflates the share sheet, starts its entry animation and routes its six clickable views to
	 * onClick. The window sits at the bottom-left with zero offset, and outside touches do not
	 * cancel it; the ll_dismiss area and the cancel text close it instead.
	 */
	private Dialog createBottomShareDialog() {
		Dialog dialog;

		View view = LayoutInflater.from(this).inflate(
				R.layout.view_bottom_dialog_share, null);
		// A minimum size equal to the display makes the view span the whole screen.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		view.setMinimumHeight(getWindowManager().getDefaultDisplay().getHeight());

		LinearLayout ll_anim = (LinearLayout) view.findViewById(R.id.ll_anim);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.dialog_share_content_in);
		ll_anim.startAnimation(animation);

		LinearLayout ll_dismiss = (LinearLayout) view
				.findViewById(R.id.ll_dismiss);
		ll_dismiss.setOnClickListener(this);

		LinearLayout lLayout_share_to_qq = (LinearLayout) view
				.findViewById(R.id.lLayout_share_to_qq);
		lLayout_share_to_qq.setOnClickListener(this);

		LinearLayout lLayout_share_to_sina = (LinearLayout) view
				.findViewById(R.id.lLayout_share_to_sina);
		lLayout_share_to_sina.setOnClickListener(this);

		LinearLayout lLayout_share_to_weixin = (LinearLayout) view
				.findViewById(R.id.lLayout_share_to_weixin);
		lLayout_share_to_weixin.setOnClickListener(this);

		LinearLayout lLayout_share_to_wxpy = (LinearLayout) view
				.findViewById(R.id.lLayout_share_to_wxpy);
		lLayout_share_to_wxpy.setOnClickListener(this);

		TextView txt_share_sel_cancel = (TextView) view
				.findViewById(R.id.txt_share_sel_cancel);
		txt_share_sel_cancel.setOnClickListener(this);

		dialog = new Dialog(this, R.style.cusBottomDialog);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		dialogWindow.setAttributes(lp);

		return dialog;
	}

	/**
	 * Turns share outcome codes from paListener into toasts: 1111 is success, 111 failure and
	 * 11111 cancel. The Handler is created with the activity, so the toasts are shown on that
	 * thread's looper.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111: {
				MainToast.show(CookDetailActivity.this, "分享失败",
						Toast.LENGTH_SHORT);

			}

				break;
			case 11111: {
				MainToast.show(CookDetailActivity.this, "分享取消",
						Toast.LENGTH_SHORT);

			}
				break;
			case 1111:
				MainToast.show(CookDetailActivity.this, "分享成功",
						Toast.LENGTH_SHORT);
				break;

			}
		};
	};

	/**
	 * Maps each ShareSDK outcome to one Handler code instead of showing the toast directly.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {

			handler.sendEmptyMessage(1111);
		}

		public void onError(Platform platform, int action, Throwable t) {

			handler.sendEmptyMessage(111);
		}

		public void onCancel(Platform platform, int action) {

			handler.sendEmptyMessage(11111);
		}
	};

	/**
	 * Builds the two-wheel time dialog. The day wheel lists the work-day dates through
	 * WorkDayAdapter, and the hour wheel is rebuilt for whichever day is current. It needs the
	 * work days and selectedHourPerDay set first.
	 */
	private Dialog showTime() {

		final View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_time, null);
		btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		date = (WheelView) view.findViewById(R.id.date);
		date.setVisibleItems(3); // Number of items
		date.setViewAdapter(new WorkDayAdapter(this)); // 设置时间

		// Each row is replaced by that day's getHh array, so a row's length is that day's hour
		// count and the 7 has no lasting effect.
		final String hoursByDay[][] = new String[cookResult.getWork_day().size()][7];

		for (int i = 0; i < hoursByDay.length; i++) {
			hoursByDay[i] = cookResult.getWork_day().get(i).getHh();
		}

		hours = (WheelView) view.findViewById(R.id.hours);
		hours.setVisibleItems(3); // Number of items
		// An hour change is saved for the active day only while the day wheel is not being
		// dragged.
		hours.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					selectedHourPerDay[activeDayIndex] = newValue;
				}
			}
		});

		// Outside a drag, each day change reloads the hour wheel for the new day.
		date.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateHours(hours, hoursByDay, newValue);
				}
			}
		});

		date.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			// When a drag ends, the hours are reloaded once for the day the wheel settled on.
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateHours(hours, hoursByDay, date.getCurrentItem());
			}
		});

		// Moving to item 1 and then back to 0 fires the change listener, which fills the hour
		// wheel for day 0. With only one work day there is no item 1 to move from, so day 0's
		// hours are filled directly.
		date.setCurrentItem(1);
		if (cookResult.getWork_day().size() == 1)
			updateHours(hours, hoursByDay, 0);

		date.setCurrentItem(0);

		// The dialog content is 90% of the screen width.
		view.setMinimumWidth((int) (Utils.getScreenWidth(this) * 0.9));

		Dialog dialog = new Dialog(this, R.style.cusProgressDialog_has_dim);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		dialogWindow.setAttributes(lp);

		return dialog;
	}

	/**
	 * Updates the hh wheel
	 */
	private void updateHours(WheelView hoursWheel, String hoursByDay[][], int index) {

		// The day is recorded first so later hour changes land in its slot. A new adapter is
		// installed, and the wheel returns to that day's saved hour: coming back to a day whose
		// third hour was picked restores index 2.
		activeDayIndex = index;
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				hoursByDay[index]);
		adapter.setItemResource(R.layout.dialog_simple_date_item);
		adapter.setItemTextResource(R.id.date_ymd);
		adapter.setTextTypeface(Typeface.DEFAULT);
		hoursWheel.setViewAdapter(adapter);
		hoursWheel.setCurrentItem(selectedHourPerDay[index]);
	}

	/**
	 * Adapter for the work-day dates
	 */
	private class WorkDayAdapter extends AbstractWheelTextAdapter {

		/**
		 * Uses the same item layout and text view as the hour adapter, so both wheels look alike.
		 */
		protected WorkDayAdapter(Context context) {
			super(context, R.layout.dialog_simple_date_item, NO_RESOURCE);

			setTextTypeface(Typeface.DEFAULT);
			setItemTextResource(R.id.date_ymd);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		/**
		 * Zero items when the work days are absent; otherwise one per work day, each labelled with
		 * its date by getItemText.
		 */
		@Override
		public int getItemsCount() {
			return cookResult.getWork_day() == null ? 0 : cookResult
					.getWork_day().size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cookResult.getWork_day() == null ? null : cookResult
					.getWork_day().get(index).getDate();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// MobclickAgent session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * True when the cook has ten or more recipes: 9 gives false and 10 gives true. It reads
	 * cookResult, so it is only called after loading.
	 */
	private boolean getEnough10() {

		boolean enough10 = true;

		if (cookResult.getRecipe().size() < 10)
			enough10 = false;

		return enough10;
	}
}
