/*
 * Drives the personal settings screen: a list of rows for saved addresses, sharing the app, help,
 * about, store rating, version check, cache clearing and logout, all routed through the single
 * onClick switch. onCreate must bind the views before the version row and cache size are filled
 * in, because both write straight into those views. The shared welcome data held in
 * LoadingActivity supplies version and share content and is fetched again when absent. Background
 * work and share callbacks report back through the handler's message codes, so view updates happen
 * on the main thread. A row that needs a login is remembered and replayed after LoginActivity
 * returns.
 */
package com.example.idachuappone.person.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.entity.ShareContent;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckVersionUpdate;
import com.example.idachuappone.utils.FileUtil;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class PersonSettingActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back;
	private RelativeLayout rl_often_address,rl_share,rl_help,rl_about_my,rl_comment_pro,rl_new_version,rl_clear_cache,rl_out_login;
	private CheckVersionUpdate checkVersionUpdate;
	private LinearLayout ll_update_yes;// 有新版本
	private TextView tv_update_no,tv_update_yes,tv_img_cache_num;
	/**
	 * Bottom share dialog, rebuilt on each share tap; the dismiss and share branches of onClick
	 * act on whichever instance was built last.
	 */
	private Dialog dialogShare;
	private ImageView img_more_arr_clearPicCache;// 清理缓存图片
	private ProgressBar pb_more_clearPicCache;// 进度条
	private TextView txt_more_cacheSize;// 缓存文件大小
	/**
	 * Request code passed to LoginActivity and matched again in onActivityResult.
	 */
	private int loginRequest=15;
	/**
	 * Row whose click was interrupted by the login prompt, clicked again once login succeeds.
	 */
	private RelativeLayout nowRL;
	private boolean isClearing=false;// 正在清理缓存
	/**
	 * Content for the share branches, taken from the welcome data or, when the fetch fails, from
	 * built-in fallback values.
	 */
	private ShareContent shareContent;
/**
 * Created on the main thread, so messages sent from the cache thread or the share callbacks are
 * handled on the UI thread. Code 11 ends a cache clear; 111, 1111 and 11111 report share error,
 * success and cancel.
 */
private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 11:
				pb_more_clearPicCache.setVisibility(View.GONE);
				img_more_arr_clearPicCache.setVisibility(View.VISIBLE);
				isClearing=false;
				txt_more_cacheSize.setText("清理缓存");
				MainToast.show(PersonSettingActivity.this, "清理成功", Toast.LENGTH_SHORT);
				// Recomputes the size label, which is normally blank right after clearing.
				PersonSettingActivity.this.setFileNumData();
				break;
			case 111:
				MainToast.show(PersonSettingActivity.this, "分享失败", Toast.LENGTH_SHORT);
				break;
			case 1111:
				MainToast.show(PersonSettingActivity.this, "分享成功", Toast.LENGTH_SHORT);
				break;
			case 11111:
				MainToast.show(PersonSettingActivity.this, "分享取消", Toast.LENGTH_SHORT);
				break;
			
			
			}
		};
	};
	
	/**
	 * The same listener is attached to every share platform, so all of them report through the
	 * same three handler messages.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {

		public void onError(Platform platform, int action, Throwable t) {
			handler.sendEmptyMessage(111);
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			handler.sendEmptyMessage(1111);
		}

		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(11111);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
		// The share SDK is set up here so it is ready before any share branch asks it for a
		// platform.
		ShareSDK.initSDK(this);
		checkVersionUpdate=new CheckVersionUpdate();
		initView();
		setVersionData();
		setFileNumData();
	}
	/**
	 * 初始化版本更新控件
	 */
	private void setVersionData(){
		// With no cached welcome data or no version in it, the data is fetched first; the row
		// keeps its layout state until then.
		if(LoadingActivity.welcome==null||LoadingActivity.welcome.getVersion()==null){
			NetUtil.get(PersonSettingActivity.this, "https://www.kitchen-app.example/api/welcome", 100,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String json = NetUtil.unescapeUnicode(responseInfo.result);
							try {
								// The parsed result replaces the shared welcome object, so other
								// screens reading LoadingActivity.welcome see it too.
								LoadingActivity.welcome = new WelcomeDto().getWelcome(PersonSettingActivity.this, json);
								if (LoadingActivity.welcome.getVersion() != null) {
									// Re-entering now takes the else branch because a version is
									// present, so this recursion runs once. A failed parse or
									// failed request leaves the row untouched.
									setVersionData();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(HttpException exception,String msg) {
						}
					});
		}else{
			rl_new_version.setEnabled(true);
			// Either update check gives the same result: the row becomes clickable and shows the
			// new version number, for example "V." followed by the version string.
			if (checkVersionUpdate.isYesUpdate(PersonSettingActivity.this, LoadingActivity.welcome.getVersion())) {
				rl_new_version.setOnClickListener(this);
				ll_update_yes.setVisibility(View.VISIBLE);
				tv_update_no.setVisibility(View.GONE);
				tv_update_yes.setText("V."+LoadingActivity.welcome.getVersion().getVersion());
			} else if (checkVersionUpdate.isUpdate(PersonSettingActivity.this, LoadingActivity.welcome.getVersion())) {
				rl_new_version.setOnClickListener(this);
				ll_update_yes.setVisibility(View.VISIBLE);
				tv_update_no.setVisibility(View.GONE);
				tv_update_yes.setText("V."+LoadingActivity.welcome.getVersion().getVersion());
			} else {
				// With no update the row is disabled and gets no click listener, so the
				// rl_new_version branch cannot be reached from it.
				rl_new_version.setEnabled(false);
				ll_update_yes.setVisibility(View.GONE);
				tv_update_no.setVisibility(View.VISIBLE);
			}
		}
	}
	private void setFileNumData(){
		try {
			// Measures the whole cache directory; a size of zero, or any error while measuring,
			// leaves the label empty.
			final long cache_num=FileUtil.getFileSize(FileUtil.getCacheDir());
			if(cache_num>0){
				tv_img_cache_num.setText(FileUtil.FormetFileSize(cache_num));
			}else{
				tv_img_cache_num.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_img_cache_num.setText("");
		}
	}
	/**
	 * Binds the settings rows and routes their clicks to onClick. The version row gets its
	 * listener later, only when setVersionData finds an update.
	 */
	private void initView() {
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		rl_often_address=(RelativeLayout)findViewById(R.id.rl_often_address);
		rl_often_address.setOnClickListener(this);
		rl_share=(RelativeLayout)findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		rl_help=(RelativeLayout)findViewById(R.id.rl_help);
		rl_help.setOnClickListener(this);
		rl_about_my=(RelativeLayout)findViewById(R.id.rl_about_my);
		rl_about_my.setOnClickListener(this);
		rl_comment_pro=(RelativeLayout)findViewById(R.id.rl_comment_pro);
		rl_comment_pro.setOnClickListener(this);
		rl_new_version=(RelativeLayout)findViewById(R.id.rl_new_version);
		ll_update_yes = (LinearLayout) findViewById(R.id.ll_update_yes);
		tv_update_no = (TextView) findViewById(R.id.tv_update_no);
		tv_update_yes = (TextView) findViewById(R.id.tv_update_yes);
		rl_clear_cache=(RelativeLayout)findViewById(R.id.rl_clear_cache);
		rl_clear_cache.setOnClickListener(this);
		tv_img_cache_num=(TextView)findViewById(R.id.tv_img_cache_num);
		rl_out_login=(RelativeLayout)findViewById(R.id.rl_out_login);
		rl_out_login.setOnClickListener(this);
		img_more_arr_clearPicCache = (ImageView) findViewById(R.id.img_more_arr_clearPicCache);
		pb_more_clearPicCache = (ProgressBar) findViewById(R.id.pb_more_clearPicCache);
		txt_more_cacheSize = (TextView) findViewById(R.id.txt_more_cacheSize);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_often_address:// 常用地址
			// A null UID means no login. The row is stored before opening login so
			// onActivityResult can repeat this click.
			if (PrefUtil.getInstance(PersonSettingActivity.this).getUID() == null) {// 未登录
				nowRL = rl_often_address;
				showLogin();
				return;
			}
			startActivity(new Intent(PersonSettingActivity.this, CookAddressListPersonActivity.class));
			break;
		case R.id.rl_share:// 分享此app
			// Uses cached share content when the welcome data has it, which skips the network
			// request.
			shareContent=LoadingActivity.welcome==null?null:LoadingActivity.welcome.getShare();
			if(shareContent==null){
				NetUtil.get(this, "https://www.kitchen-app.example/api/welcome", 100,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									// The loading dialog shown here is dismissed first on both
									// success and failure.
									showDialogLoading();
								}
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									PersonSettingActivity.this.dismissDialogLoading();
									String json = NetUtil
											.unescapeUnicode(responseInfo.result);
									WelcomeDto welcomeDto = new WelcomeDto();
									try {
										LoadingActivity.welcome = welcomeDto.getWelcome(
												PersonSettingActivity.this, json);
										// If parsing throws, the catch shows the exception message
										// and no share dialog is opened.
										shareContent=LoadingActivity.welcome.getShare();
										dialogShare = createBottomShareDialog();
										dialogShare.show();
									} catch (Exception e) {
										MainToast.show(PersonSettingActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
									}
								}
								@Override
								public void onFailure(HttpException exception,
										String msg) {
									PersonSettingActivity.this.dismissDialogLoading();
									// On network failure the share still goes ahead, using fixed
									// built-in title, text, link and image.
									shareContent=new ShareContent("http://www.kitchen-app.example/kitchener/recommend", "不想做饭，请个大厨吧",
											"呼叫专业级大厨上门烹饪，四菜69元，六菜99元，覆盖北京五环内。快来下载吧~", "http://www.kitchen-app.example/icon/images/share.png?ver=2a6d26df");
									dialogShare = createBottomShareDialog();
									dialogShare.show();
								}
							});
			}else{
				dialogShare = createBottomShareDialog();
				dialogShare.show();
			}
			break;
		case R.id.rl_comment_pro:// 给个好评
			// Starting the market intent throws when no installed app handles it, and the catch
			// then shows a toast.
			try {
				Uri uri = Uri.parse("market://details?id=com.example.idachuappone");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				MainToast.show(this, "没有找到应用市场", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.rl_new_version:
			Intent intenturi = new Intent(Intent.ACTION_VIEW);
			// Uses the download address from the cached version info; this branch only runs after
			// setVersionData has confirmed that info exists.
			Uri content_url = Uri.parse(LoadingActivity.welcome.getVersion().getAndroid());
			intenturi.setData(content_url);
			startActivity(intenturi);
			break;
		case R.id.rl_clear_cache:// 清理缓存
			// Skips when external storage is missing or a clear is still running, which stops a
			// second thread from being started.
			if(!FileUtil.SDCardExist()||isClearing){
				return;
			}
			new AlertDialog.Builder(this).setMessage("是否清除缓存？").
			setPositiveButton("清除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The flag and spinner are set before the thread starts; handler
							// message 11 resets them once deletion finishes.
							isClearing=true;
							pb_more_clearPicCache.setVisibility(View.VISIBLE);
							img_more_arr_clearPicCache.setVisibility(View.GONE);
							txt_more_cacheSize.setText("正在清理...");
							clearCache();
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							})
					.show();
			break;
		case R.id.rl_help:
			startActivity(new Intent(PersonSettingActivity.this, HelpActivity.class));
			break;
		case R.id.rl_about_my:
			startActivity(new Intent(PersonSettingActivity.this, AboutActivity.class));
			break;
		case R.id.rl_out_login:// 退出登录
			// On confirm, the login and address preferences are reset, the coupon value goes back
			// to "0" and the new-user flag to 0.
			AlertDialog.Builder builder=new AlertDialog.Builder(PersonSettingActivity.this).setMessage("确定退出此帐号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					PrefUtil.getInstance(PersonSettingActivity.this).setUID(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setAuth(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setMa(null);
					// 最近使用位置
					PrefUtil.getInstance(PersonSettingActivity.this).setFimallyLocateCoor(
							null);
					PrefUtil.getInstance(PersonSettingActivity.this).setArea(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setXiaoQu(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setDoor(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setName(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setUserAddressId(null);
					PrefUtil.getInstance(PersonSettingActivity.this).setPhone(null);
					// 退出登录后最近一次请求的优惠券id所对应的优惠金额
					PrefUtil.getInstance(PersonSettingActivity.this).setYouhuiPersonDianId("0");
					// 是否领取新人券
					PrefUtil.getInstance(PersonSettingActivity.this).setHasDegree(0);
					// Flags in AppShareData are left set for other screens, which read them to
					// refresh their data after the logout.
					AppShareData.isPersonFrag=true;
					AppShareData.isClearData=true;
					// Hides logout at once; onResume applies the same rule again on each return to
					// this screen.
					rl_out_login.setVisibility(View.GONE);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			
			builder.create().show();
			break;
			
		// Both the empty area and the cancel text in the share dialog close it without sharing.
		case R.id.ll_dismiss:
		case R.id.txt_share_sel_cancel:// 取消
			dialogShare.dismiss();
			
			break;
		case R.id.lLayout_share_to_weixin:// 微信好友
			// Each share branch closes the dialog first and then hands share parameters built from
			// shareContent to the platform, with paListener reporting the outcome.
			dialogShare.dismiss();
			SinaWeibo.ShareParams spweixin = new SinaWeibo.ShareParams();
			spweixin.setTitle(shareContent.getTitle());
			spweixin.setText(shareContent.getContent());
			spweixin.setImageUrl(shareContent.getImg());
			spweixin.setUrl(shareContent.getUrl());
			spweixin.setShareType(Platform.SHARE_WEBPAGE);// 以网页形式分享
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(paListener);
			weixin.share(spweixin);
			break;
		case R.id.lLayout_share_to_wxpy:// 微信朋友圈
			dialogShare.dismiss();
			
			SinaWeibo.ShareParams spweixinf = new SinaWeibo.ShareParams();
			// For the moments platform only the content text is set, and it goes in the title
			// field.
			spweixinf.setTitle(shareContent.getContent());
			spweixinf.setImageUrl(shareContent.getImg());
			spweixinf.setUrl(shareContent.getUrl());
			spweixinf.setShareType(Platform.SHARE_WEBPAGE);// 以网页形式分享
			Platform weixinf = ShareSDK.getPlatform(WechatMoments.NAME);
			weixinf.setPlatformActionListener(paListener);
			weixinf.share(spweixinf);
			break;
		case R.id.lLayout_share_to_qq:// qq空间
			dialogShare.dismiss();
			SinaWeibo.ShareParams spQzone = new SinaWeibo.ShareParams();
			// The QZone share gets title, link, text, image, and the app name as the site, with
			// the share link as the site URL.
			spQzone.setTitle(shareContent.getTitle());
			spQzone.setTitleUrl(shareContent.getUrl());
			spQzone.setText(shareContent.getContent());
			spQzone.setImageUrl(shareContent.getImg());
			spQzone.setSite(getString(R.string.app_name));
			spQzone.setSiteUrl(shareContent.getUrl());
			Platform qzone = ShareSDK
					.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(paListener);
			qzone.share(spQzone);
			break;
		case R.id.lLayout_share_to_sina:
			dialogShare.dismiss();
			SinaWeibo.ShareParams spSina =new SinaWeibo.ShareParams();
			
			// The Weibo post joins the content, a fixed app download link and a mention into one
			// text, with no title or separate link.
			spSina.setText(shareContent.getContent()+"http://a.app.qq.com/o/simple.jsp?pkgname=com.example.idachuappone"+"  @示例应用");
			spSina.setImageUrl(shareContent.getImg());
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(paListener);
			weibo.share(spSina);
			
			break;
		
		}
	}
	/**
	 * Shows a login prompt, then opens LoginActivity; the result comes back to onActivityResult
	 * under loginRequest.
	 */
	public void showLogin() {
		MainToast.show(PersonSettingActivity.this, "请先登录", Toast.LENGTH_SHORT);
		this.startActivityForResult(new Intent(
				PersonSettingActivity.this, LoginActivity.class), loginRequest);
	}
	private void clearCache() {
		// Deletion runs off the main thread; the finished message goes through the handler because
		// the views must be changed on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				FileUtil.delAllFile(FileUtil.getCacheDir());
				handler.sendEmptyMessage(11);
			}
		}).start();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the login request replays the stored row. Cancelling login leaves
		// the screen unchanged.
		if(requestCode==loginRequest){
			if(resultCode == RESULT_OK){
				if(nowRL!=null){
					nowRL.performClick();
				}
			}
		}
	}
	// 创建底部分享弹出框
	private Dialog createBottomShareDialog() {
		// 使用LayoutInflater来加载view_bottom_dialog_share.xml中的界面
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.view_bottom_dialog_share,
				null);
		// Minimum size set to the full display so the layout, including the dismiss area, covers
		// the screen.
		layout.setMinimumWidth(this.getWindowManager().getDefaultDisplay()
				.getWidth());
		layout.setMinimumHeight(this.getWindowManager().getDefaultDisplay()
				.getHeight());
		LinearLayout ll_anim = (LinearLayout) layout.findViewById(R.id.ll_anim);
		Animation contentInAnim = AnimationUtils.loadAnimation(this,
				R.anim.dialog_share_content_in);
		// Only the ll_anim content part slides in; the rest of the layout shows at once.
		ll_anim.startAnimation(contentInAnim);

		LinearLayout ll_dismiss = (LinearLayout) layout
				.findViewById(R.id.ll_dismiss);
		// This activity is the click listener for every dialog item, so dialog taps arrive in
		// onClick by view id.
		ll_dismiss.setOnClickListener(this);

		LinearLayout lLayout_share_to_qq = (LinearLayout) layout
				.findViewById(R.id.lLayout_share_to_qq);
		lLayout_share_to_qq.setOnClickListener(this);

		LinearLayout lLayout_share_to_sina = (LinearLayout) layout
					.findViewById(R.id.lLayout_share_to_sina);
		lLayout_share_to_sina.setOnClickListener(this);

		LinearLayout lLayout_share_to_weixin = (LinearLayout) layout
				.findViewById(R.id.lLayout_share_to_weixin);
		lLayout_share_to_weixin.setOnClickListener(this);

		LinearLayout lLayout_share_to_wxpy = (LinearLayout) layout
				.findViewById(R.id.lLayout_share_to_wxpy);
		lLayout_share_to_wxpy.setOnClickListener(this);

		TextView txt_share_sel_cancel = (TextView) layout
				.findViewById(R.id.txt_share_sel_cancel);
		txt_share_sel_cancel.setOnClickListener(this);

		Dialog dialog = new Dialog(this, R.style.cusBottomDialog);
		dialog.setContentView(layout);
		// Touching outside does not close the dialog; only the dismiss area, the cancel text or a
		// share choice does.
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Anchored to the bottom-left with zero offsets so the dialog sits flush against the
		// bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		return dialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to the analytics agent in pairs so it can time the screen.
		MobclickAgent.onResume(this);
		// Logout is shown only when a non-empty UID is stored, for example after returning from a
		// login started elsewhere.
		if(PrefUtil.getInstance(PersonSettingActivity.this).getUID()!=null&&PrefUtil.getInstance(PersonSettingActivity.this).getUID().length()>0){
			rl_out_login.setVisibility(View.VISIBLE);
		}else{
			rl_out_login.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
