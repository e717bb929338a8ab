/*
 * Shows the detail page of one family-feast service. onCreate reads the "id" extra and binds the
 * views, and if the network check passes it fetches the service over HTTP, parses it into
 * familyFeast and fills the text and image views. onClick handles taps both on the page and on the
 * bottom share dialog, whose rows also use this activity as their listener and are told apart by
 * view id. Image taps pass the whole image list to viewer activities, and share taps build
 * per-platform parameters from familyFeast. Share results come back through paListener and are
 * posted to handler, which shows toasts for failure and cancel.
 */
package com.example.idachuappone.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.sina.weibo.SinaWeibo.ShareParams;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.index.action.FamilyFeastDto;
import com.example.idachuappone.index.entity.FamilyFeast;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 家宴服务详情页
 */
public class FamilyFeastDetailActivity extends BaseActivity implements OnClickListener {
	private Button btn_back;
	private TextView tv_name;
	private TextView tv_slogan;
	private TextView tv_description;
	private TextView tv_recipes;
	private ImageView img_head;
	private ImageView img_tu1;
	private ImageView img_tu2;
	private TextView tv_img_num;
	/**
	 * Set only after a successful parse in initData and null until then, which is why the click
	 * cases check it before use.
	 */
	private FamilyFeast familyFeast;
	private TextView tv_all_image;
	private Button btn_submit;
	/**
	 * Image loader created in onCreate; setViewData hands it each ImageView together with the URL
	 * to load into it.
	 */
	private BitmapUtils bu;
	/**
	 * Read from the launching intent's "id" extra and appended to the request path in initData; if
	 * the extra is absent the concatenation inserts the text "null".
	 */
	private String id;
	private TextView tv_service_flow;
	// 分享按钮
	private Button btn_share;
	// 分享弹出框
	private Dialog dialogShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_feast_detail);
		// The SDK is initialized here, before any share click can reach ShareSDK.getPlatform.
		cn.sharesdk.framework.ShareSDK.initSDK(this);
		bu = BitmapUtilHelper.createBitmapUtil(this);
		id = getIntent().getStringExtra("id");
		// Views must be bound before checkNet, because a successful fetch calls setViewData, which
		// writes to these fields.
		initView();
		checkNet();
	}

	/**
	 * With no connection only a toast is shown and no request is made, so the page stays empty and
	 * familyFeast stays null.
	 */
	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			MainToast.show(this, getResources().getString(R.string.txt_network), Toast.LENGTH_SHORT);
		} else {
			initData();
		}
	}

	private void initView() {
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_slogan = (TextView) findViewById(R.id.tv_slogan);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_recipes = (TextView) findViewById(R.id.tv_recipes);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_tu1 = (ImageView) findViewById(R.id.img_tu1);
		img_tu1.setOnClickListener(this);
		img_tu2 = (ImageView) findViewById(R.id.img_tu2);
		img_tu2.setOnClickListener(this);
		tv_img_num = (TextView) findViewById(R.id.tv_img_num);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_all_image = (TextView) findViewById(R.id.tv_all_image);
		tv_all_image.setOnClickListener(this);
		tv_service_flow = (TextView) findViewById(R.id.tv_service_flow);
	}

	/**
	 * The loading dialog is shown here and dismissed in both callbacks; any exception from parsing
	 * or from setViewData is caught and its message shown as a toast.
	 */
	private void initData() {
		showDialogLoading();
		NetUtil.get(this, "https://www.feast-app.example/api/feature/info/" + id, 100, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				// Unicode escapes in the response body are turned back into characters before
				// FamilyFeastDto parses it.
				String json = NetUtil.unescapeUnicode(responseInfo.result);
				FamilyFeastDto familyFeastDto = new FamilyFeastDto();
				try {
					familyFeast = familyFeastDto.getFamilyFeast(FamilyFeastDetailActivity.this, json);
					setViewData();
				} catch (Exception e) {
					MainToast.show(FamilyFeastDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				MainToast.show(FamilyFeastDetailActivity.this, getResources().getString(R.string.netFail),
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Recipe names are joined with four spaces after each one, so recipes A and B give "A    B
	 * ", and a null recipe list leaves the text empty.
	 */
	private void setViewData() {
		tv_name.setText(familyFeast.getName());
		tv_slogan.setText(familyFeast.getSlogan());
		tv_description.setText(familyFeast.getDescription());
		bu.display(img_head, familyFeast.getHead());
		String recipeNames = "";
		if (familyFeast.getRecipes() != null) {
			for (int i = 0; i < familyFeast.getRecipes().size(); i++) {
				recipeNames = recipeNames + (familyFeast.getRecipes().get(i)).getName() + "    ";
			}
		}
		tv_recipes.setText(recipeNames);
		// Two or more images show both thumbnails and the full count, so five images show
		// "最新图片(5)" but load only the first two; exactly one hides img_tu2; null or empty hides
		// both and leaves tv_img_num unchanged.
		if (familyFeast.getImgs() != null && familyFeast.getImgs().size() >= 2) {
			img_tu1.setVisibility(View.VISIBLE);
			img_tu2.setVisibility(View.VISIBLE);
			tv_img_num.setText("最新图片(" + familyFeast.getImgs().size() + ")");
			bu.display(img_tu1, familyFeast.getImgs().get(0).getImg_small());
			bu.display(img_tu2, familyFeast.getImgs().get(1).getImg_small());
		} else if (familyFeast.getImgs() != null && familyFeast.getImgs().size() == 1) {
			img_tu1.setVisibility(View.VISIBLE);
			img_tu2.setVisibility(View.GONE);
			tv_img_num.setText("最新图片(" + familyFeast.getImgs().size() + ")");
			bu.display(img_tu1, familyFeast.getImgs().get(0).getImg_small());
		} else {
			img_tu1.setVisibility(View.GONE);
			img_tu2.setVisibility(View.GONE);
		}
		String flowText = "";
		// Steps are numbered from 1 with a newline between them and none after the last, so steps
		// x and y give "1、x\n2、y".
		for (int i = 0; i < familyFeast.getFlow().size(); i++) {
			flowText = flowText + (i + 1) + "、" + familyFeast.getFlow().get(i);
			if (!(i == familyFeast.getFlow().size() - 1)) {
				flowText = flowText + "\n";
			}
		}
		tv_service_flow.setText(flowText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			// A fresh dialog is built on every tap and stored so later clicks from its rows can
			// dismiss it.
			dialogShare = createBottomShareDialog();
			dialogShare.show();
			break;
		case R.id.btn_submit:
			// 点击预约触发
			// 显示预约电话对话框
			IDialog iDialog = new IDialog();
			// IDialog builds the phone dialog; it is shown here.
			Dialog phoneDialog = iDialog.showPhone(this);
			phoneDialog.show();
			break;
		case R.id.tv_all_image:
			// The guard makes this tap do nothing before data has loaded or when there are no
			// images.
			if (familyFeast != null && familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
				Intent allIntent = new Intent(FamilyFeastDetailActivity.this, FamilyFeastTwoMenuActivity.class);
				allIntent.putExtra("list", (Serializable) familyFeast.getImgs());
				startActivity(allIntent);
			}
			break;
		case R.id.img_tu1:
			if (familyFeast != null && familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
				Intent intent = new Intent(FamilyFeastDetailActivity.this, FamilyFeastTwoImageVpActivity.class);
				intent.putExtra("list", (Serializable) familyFeast.getImgs());
				// The index tells the viewer which image to open first; img_tu2 passes 1 and is
				// only made visible when there are at least two images.
				intent.putExtra("index", 0);
				startActivity(intent);
			}
			break;
		case R.id.img_tu2:
			if (familyFeast != null && familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
				Intent intent = new Intent(FamilyFeastDetailActivity.this, FamilyFeastTwoImageVpActivity.class);
				intent.putExtra("list", (Serializable) familyFeast.getImgs());
				intent.putExtra("index", 1);
				startActivity(intent);
			}
			break;
		// Both the background area and the cancel text close the dialog without sharing.
		case R.id.ll_dismiss:
		case R.id.txt_share_sel_cancel:
			dialogShare.dismiss();
			break;
		case R.id.lLayout_share_to_weixin:
			// The dialog is dismissed before the familyFeast check, so it closes even when no data
			// has loaded.
			dialogShare.dismiss();
			if (familyFeast != null) {
				ShareParams spweixin = new ShareParams();
				spweixin.setTitle(familyFeast.getName() + "家宴服务");
				spweixin.setText("想在家享受酒店会所用餐待遇么？只需来悦宴轻松预约，星级厨师、专业服务全部统统上门；");
				if (familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
					// Uses the first image's full-size URL, not the thumbnail shown on the page.
					spweixin.setImageUrl(familyFeast.getImgs().get(0).getImg());
				}
				spweixin.setUrl("http://www.feast-app.example/feature/view/" + familyFeast.getId());
				// Shared as a webpage link to this service's feature page, with the title, text
				// and image above as its preview.
				spweixin.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				weixin.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				weixin.share(spweixin);
			}
			break;
		case R.id.lLayout_share_to_wxpy:
			dialogShare.dismiss();
			if (familyFeast != null) {
				ShareParams spweixinf = new ShareParams();
				// This variant puts the promotional sentence in the title and sets no separate
				// text.
				spweixinf.setTitle("想在家享受酒店会所用餐待遇么？只需来悦宴轻松预约，星级厨师、专业服务全部统统上门；");
				if (familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
					spweixinf.setImageUrl(familyFeast.getImgs().get(0).getImg());
				}
				spweixinf.setUrl("http://www.feast-app.example/feature/view/" + familyFeast.getId());
				spweixinf.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixinf = ShareSDK.getPlatform(WechatMoments.NAME);
				weixinf.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				weixinf.share(spweixinf);
			}
			break;
		case R.id.lLayout_share_to_qq:
			dialogShare.dismiss();
			if (familyFeast != null) {
				ShareParams qzoneParams = new ShareParams();
				qzoneParams.setTitle(familyFeast.getName() + "家宴服务"); // 标题
				// QZone receives both a title link and a site link, each pointing at the same
				// feature page as the other platforms.
				qzoneParams.setTitleUrl("http://www.feast-app.example/feature/view/" + familyFeast.getId());
				qzoneParams.setText("想在家享受酒店会所用餐待遇么？只需来悦宴轻松预约，星级厨师、专业服务全部统统上门；"); // 内容
				if (familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
					qzoneParams.setImageUrl(familyFeast.getImgs().get(0).getImg());
				}
				qzoneParams.setSite(getString(R.string.app_name));
				qzoneParams.setSiteUrl("http://www.feast-app.example/feature/view/" + familyFeast.getId());

				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				qzone.share(qzoneParams);
			}
			break;
		case R.id.lLayout_share_to_sina:
			dialogShare.dismiss();
			if (familyFeast != null) {
				ShareParams weiboParams = new ShareParams();
				// Weibo gets a single text holding the promotion, the link and a mention, with no
				// title or URL field set.
				weiboParams.setText("想在家享受酒店会所用餐待遇么？只需来悦宴轻松预约，星级厨师、专业服务全部统统上门；http://www.feast-app.example/feature/view/"
						+ familyFeast.getId() + "  @悦宴");
				if (familyFeast.getImgs() != null && familyFeast.getImgs().size() > 0) {
					weiboParams.setImageUrl(familyFeast.getImgs().get(0).getImg());
				}
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				weibo.share(weiboParams);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An Activity is constructed on the main thread, so this Handler posts to the main looper and
	 * the toasts for share results are shown there whatever thread the callback came from.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the error and cancel codes sent by paListener have cases here; any other code
			// shows nothing.
			switch (msg.what) {
			case 111:
				MainToast.show(FamilyFeastDetailActivity.this, "分享失败", Toast.LENGTH_SHORT);
				break;
			case 11111:
				MainToast.show(FamilyFeastDetailActivity.this, "分享取消", Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * One listener is shared by all four platforms, and each callback only posts a message code to
	 * handler rather than touching views.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
			handler.sendEmptyMessage(1111);
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			handler.sendEmptyMessage(111);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			handler.sendEmptyMessage(11111);
		}
	};

	/**
	 * Inflates the share sheet and sets its minimum size to the screen size, so the layout fills
	 * the window, including the ll_dismiss area that closes it. Every row routes to this
	 * activity's onClick, and the content slides in with the animation started here. Touches
	 * outside do not cancel it, so closing always goes through onClick.
	 */
	private Dialog createBottomShareDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog_share, null);
		view.setMinimumWidth(this.getWindowManager().getDefaultDisplay().getWidth());
		view.setMinimumHeight(this.getWindowManager().getDefaultDisplay().getHeight());
		final LinearLayout ll_anim = (LinearLayout) view.findViewById(R.id.ll_anim);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_share_content_in);
		// 开始播放动画
		ll_anim.startAnimation(animation);
		LinearLayout ll_dismiss = (LinearLayout) view.findViewById(R.id.ll_dismiss);
		ll_dismiss.setOnClickListener(this);
		LinearLayout lLayout_share_to_qq = (LinearLayout) view.findViewById(R.id.lLayout_share_to_qq);
		lLayout_share_to_qq.setOnClickListener(this);
		LinearLayout lLayout_share_to_sina = (LinearLayout) view.findViewById(R.id.lLayout_share_to_sina);
		lLayout_share_to_sina.setOnClickListener(this);
		LinearLayout lLayout_share_to_weixin = (LinearLayout) view.findViewById(R.id.lLayout_share_to_weixin);
		lLayout_share_to_weixin.setOnClickListener(this);
		LinearLayout lLayout_share_to_wxpy = (LinearLayout) view.findViewById(R.id.lLayout_share_to_wxpy);
		lLayout_share_to_wxpy.setOnClickListener(this);
		TextView txt_share_sel_cancel = (TextView) view.findViewById(R.id.txt_share_sel_cancel);
		txt_share_sel_cancel.setOnClickListener(this);
		final Dialog dialog = new Dialog(this, R.style.cusBottomDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Left-bottom gravity with x and y of 0 pins the dialog window to the bottom-left corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent pairs this call with the one in onPause to measure time spent on
		// this page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
