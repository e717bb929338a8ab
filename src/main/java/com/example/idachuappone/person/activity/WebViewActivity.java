package com.example.idachuappone.person.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.example.idachuappone.R;
import com.example.idachuappone.cook.activity.CookDetailActivity;
import com.example.idachuappone.cook.activity.CookSearchBreedActivity;
import com.example.idachuappone.cook.activity.PayPromptlyActivity;
import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.index.activity.FamilyFeastActivity;
import com.example.idachuappone.index.activity.FamilyFeastDetailActivity;
import com.example.idachuappone.index.activity.HotDetailActivity;
import com.example.idachuappone.ui.ProgressWebView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckVersionUpdate;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * @ Description：内部web
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private ProgressWebView webView;
	private TextView tv_title;
	/**
	 * The starting page from the intent. It is never reassigned, so the share actions always send
	 * this first URL, not the page currently shown.
	 */
	private String url;
	private Dialog dialogShare;
	/**
	 * Set by onReceivedTitle on each page load and null until the first title arrives, so sharing
	 * earlier passes a null title.
	 */
	private String title;
	private Button btn_back;
	private Button btn_share; //分享
	private Button btn_close; //关闭

	/**
	 * These request codes let onActivityResult tell login results apart from payment results.
	 */
	private static final int LOGINREQUEST = 255;
	private static final int PAYREQUEST = 4095;
	/**
	 * Created with the activity, so its messages and posted runnables run on the UI thread. The
	 * codes 111, 1111 and 11111 are the failure, success and cancel codes sent by paListener.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 111:
					MainToast.show(WebViewActivity.this, "分享失败", Toast.LENGTH_SHORT);
					break;
				case 1111:
					MainToast.show(WebViewActivity.this, "分享成功", Toast.LENGTH_SHORT);
					break;
				case 11111:
					MainToast.show(WebViewActivity.this, "分享取消", Toast.LENGTH_SHORT);
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// The SDK is initialised before any share row can be tapped.
		ShareSDK.initSDK(this);
		url = getIntent().getStringExtra("url");
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);

		webView = (ProgressWebView) findViewById(R.id.webView1);
		WebSettings websettings = webView.getSettings();
		// JavaScript is needed both for the bridge and for the javascript: callbacks that
		// onActivityResult and login send.
		websettings.setJavaScriptEnabled(true);
		String user_agent = websettings.getUserAgentString();
		CheckVersionUpdate checkVersionUpdate = new CheckVersionUpdate();
		// Every request then carries the default agent string plus a space, "idachu/" and the
		// version from CheckVersionUpdate.
		websettings.setUserAgentString(user_agent+" idachu/"+checkVersionUpdate.getVersion(this));

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri pageUri = Uri.parse(url);
				if (url!=null && url.contains("idachu://bespeak")) {
					Intent intent = new Intent(WebViewActivity.this,PrompTwoCookActivity.class);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://feature/info")) {//盛会
					Intent intent = new Intent(WebViewActivity.this,FamilyFeastDetailActivity.class);
					// When the query has no id, getQueryParameter returns null and that null is
					// passed on unchanged.
					String id = Uri.parse(url).getQueryParameter("id");
					intent.putExtra("id", id);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://feature")) {//盛会
					Intent intent = new Intent(WebViewActivity.this,FamilyFeastActivity.class);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://party/info")) {//派对
					Intent intent = new Intent(WebViewActivity.this,HotDetailActivity.class);
					String id = Uri.parse(url).getQueryParameter("id");
					intent.putExtra("id", id);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://member/list")) {//加入会员
					Intent intent = new Intent(WebViewActivity.this,MemberTypeActivity.class);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://member/info")) {//会员详情
					Intent intent = new Intent(WebViewActivity.this,MemberDetailActivity.class);
					String id = Uri.parse(url).getQueryParameter("id");
					intent.putExtra("id", id);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://kitchener/info")) {//厨师详情
					Intent intent = new Intent(WebViewActivity.this,CookDetailActivity.class);
					String id = Uri.parse(url).getQueryParameter("id");
					intent.putExtra("id", id);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("idachu://kitchener/search")) {//找大厨
					Intent intent = new Intent(WebViewActivity.this,CookSearchBreedActivity.class);
					Uri uri = Uri.parse(url);
					// The tag defaults to an empty string when the query has no tag.
					String tag = "";
					if(uri.getQueryParameter("tag")!=null){
						tag = uri.getQueryParameter("tag");
					}
					intent.putExtra("title", tag);
					startActivity(intent);
					return true;
				}else if (url!=null&&url.contains("tel:")) {//一键拨号
					IDialog iDialog = new IDialog();
					// The number is everything after the first colon, so "tel:123" gives "123".
					iDialog.showPhoneCook(WebViewActivity.this, url.substring(url.indexOf(":")+1));
					return true;
				}else if(url!=null&&"www.cookapp.example".equals(pageUri.getHost())) {
					// The bridge is added before loading so the next page can see "idachuapp".
					webView.addJavascriptInterface(new WebJsInterface(), "idachuapp");
					view.loadUrl(url);
					return true;
				}else{
					webView.removeJavascriptInterface("idachuapp");// 其他站点的页面不给JS桥
					view.loadUrl(url);
					return true;
				}
			}
		});
		// Calling super keeps ProgressWebView's own chrome handling. The title then feeds both the
		// bar and the share text.
		webView.setWebChromeClient(webView.new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				WebViewActivity.this.title = title;
				tv_title.setText(title);
			}
		});
		//关闭页面
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
		//返回上一页
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bridgeForBack must run before goBack, while the current index still points at
				// the page being left. The close button appears after any back step.
				if(webView.canGoBack()){
					btn_close.setVisibility(View.VISIBLE);
					bridgeForBack();
					webView.goBack();
				}else{
					WebViewActivity.this.finish();
				}
			}
		});

		Uri startUri = Uri.parse(url);
		// shouldOverrideUrlLoading sees only links followed from pages, so the bridge for the
		// first page is decided here.
		if("www.cookapp.example".equals(startUri.getHost())) {
			webView.addJavascriptInterface(new WebJsInterface(), "idachuapp");
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login, login() runs again; the auth value is now present, so it goes
		// to the page. A cancelled login does nothing.
		if (requestCode == LOGINREQUEST && resultCode == RESULT_OK) {
			new WebJsInterface().login();
		}
		if (requestCode == PAYREQUEST && resultCode == RESULT_OK) {
			// The "issuccess" flag defaults to false and picks either idachuappsuccess or
			// idachuappfail in the page.
			final boolean issuccess=data.getBooleanExtra("issuccess", false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(issuccess){
						webView.loadUrl("javascript:idachuappsuccess()");
					}else{
						webView.loadUrl("javascript:idachuappfail()");
					}
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * super is never called, so default key handling is skipped for every key. The back key walks
	 * the web history the same way btn_back does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()){
				btn_close.setVisibility(View.VISIBLE);
				bridgeForBack();
				webView.goBack();
			}else{
				finish();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The share button builds a new dialog each time. createBottomShareDialog registers this
		// method as the listener for the dialog rows, so dialogShare is already set when those
		// cases run.
		switch (v.getId()) {
			case R.id.btn_share:
				dialogShare = createBottomShareDialog();
				dialogShare.show();
				break;
			// 以下为Dialog内按钮点击事件监听处理
			case R.id.ll_dismiss:// dialog空白处
			case R.id.txt_share_sel_cancel:// 分享取消
				dialogShare.dismiss();
				break;
			case R.id.lLayout_share_to_weixin: // 分享微信好友
				dialogShare.dismiss();
				SinaWeibo.ShareParams spweixin = new SinaWeibo.ShareParams();
				spweixin.setTitle(title);
				spweixin.setText("");
				// The launcher icon is decoded again on each share and sent as the thumbnail.
				spweixin.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				spweixin.setUrl(url);
				spweixin.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin = ShareSDK.getPlatform (Wechat.NAME);
				weixin.setPlatformActionListener(paListener);
				weixin.share(spweixin);
				break;
			case R.id.lLayout_share_to_wxpy: // 分享微信朋友圈
				dialogShare.dismiss();
				SinaWeibo.ShareParams spweixinf = new SinaWeibo.ShareParams();
				spweixinf.setTitle(title);
				spweixinf.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				spweixinf.setUrl(url);
				spweixinf.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixinf = ShareSDK.getPlatform (WechatMoments.NAME);
				weixinf.setPlatformActionListener(paListener);
				weixinf.share(spweixinf);
				break;
			case R.id.lLayout_share_to_qq: // 分享QQ空间
				dialogShare.dismiss();
				SinaWeibo.ShareParams spQzone = new SinaWeibo.ShareParams();
				// QZone gets a fixed title, the page title as its text, and the starting url as
				// both the title link and the site link.
				spQzone.setTitle("美味到家");
				spQzone.setTitleUrl(url);
				spQzone.setText(title);
				spQzone.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				spQzone.setSite(getString(R.string.app_name));
				spQzone.setSiteUrl(url);
				Platform qzone = ShareSDK.getPlatform (QZone.NAME);
				qzone.setPlatformActionListener(paListener);
				qzone.share(spQzone);
				break;
			case R.id.lLayout_share_to_sina: // 分享新浪微博
				dialogShare.dismiss();
				SinaWeibo.ShareParams spSina = new SinaWeibo.ShareParams();
				// The Weibo text is the title plus a mention, and no URL is set.
				spSina.setText(title+"  @美味到家" );
				spSina.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
				weibo.setPlatformActionListener(paListener);
				weibo.share(spSina);
				break;
		}
	}
	/**
	 * 分享回调
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			handler.sendEmptyMessage(111);
		}
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			handler.sendEmptyMessage(1111);
		}
		@Override
		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(11111);
		}
	};

	/**
	 * Returns true only for a non-null URL whose host equals that exact string, so a different
	 * subdomain, or a URL with no host, gives false.
	 */
	private boolean isAppHost(String pageUrl) {
		return pageUrl != null && "www.cookapp.example".equals(Uri.parse(pageUrl).getHost());
	}

	/**
	 * 后退前按上一页的站点留下或去掉JS桥
	 */
	private void bridgeForBack() {
		// Callers check canGoBack first, so index minus one is at least zero and points at the
		// page that goBack will show.
		WebBackForwardList list = webView.copyBackForwardList();
		if (isAppHost(list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl())) {
			webView.addJavascriptInterface(new WebJsInterface(), "idachuapp");
		} else {
			webView.removeJavascriptInterface("idachuapp");
		}
	}

	/**
	 * 底栏分享对话框
	 * @return 对话框
	 */
	private Dialog createBottomShareDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_bottom_dialog_share, null);
		// The view is at least the display's size, so the dialog spans the screen and ll_dismiss
		// can catch taps on the blank area.
		view.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		view.setMinimumHeight(getWindowManager().getDefaultDisplay().getHeight());
		LinearLayout ll_anim = (LinearLayout) view
				.findViewById(R.id.ll_anim);
		// 进场动画
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.dialog_share_content_in);
		ll_anim.startAnimation(animation);

		LinearLayout ll_dismiss = (LinearLayout) view
				.findViewById(R.id.ll_dismiss);
		ll_dismiss.setOnClickListener(this);
		LinearLayout asv_share_to_qq = (LinearLayout) view.findViewById(R.id.lLayout_share_to_qq);
		asv_share_to_qq.setOnClickListener(this);
		LinearLayout asv_share_to_sina = (LinearLayout) view.findViewById(R.id.lLayout_share_to_sina);
		asv_share_to_sina.setOnClickListener(this);
		LinearLayout asv_share_to_weixin = (LinearLayout) view.findViewById(R.id.lLayout_share_to_weixin);
		asv_share_to_weixin.setOnClickListener(this);
		LinearLayout asv_share_to_wxpy = (LinearLayout) view.findViewById(R.id.lLayout_share_to_wxpy);
		asv_share_to_wxpy.setOnClickListener(this);
		TextView txt_share_sel_cancel = (TextView) view
				.findViewById(R.id.txt_share_sel_cancel);
		txt_share_sel_cancel.setOnClickListener(this);

		// 定义Dialog布局和参数
		Dialog dialog = new Dialog(this,
				R.style.cusBottomDialog);
		dialog.setContentView(view);
		// Outside touches don't cancel the dialog. It closes only through ll_dismiss, the cancel
		// text or a share row.
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom-left gravity with zero offsets pins the full-width sheet to the bottom edge.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT); // 此处可以设置dialog显示的位置
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		return dialog;
	}

	/**
	 * Pages call these methods as idachuapp.pay(id) and idachuapp.login(). Bridge calls arrive on
	 * a WebView background thread, so login posts its page update to the handler.
	 */
	public class WebJsInterface {

		@JavascriptInterface
		public void pay(String id) {
			// The call is skipped once the activity is finishing. The result returns under
			// PAYREQUEST, and "isweb" tells the pay screen it was opened from the web.
			if ( !isFinishing()) {
				Intent intent=new Intent(WebViewActivity.this, PayPromptlyActivity.class);
				intent.putExtra("orderid", id);
				intent.putExtra("isweb", true);
				startActivityForResult(intent, PAYREQUEST);
			}
		}

		@JavascriptInterface
		public void login() {
			// Auth counts as present when it is non-null and non-empty. Otherwise the login screen
			// opens, and onActivityResult calls this method again after a successful login.
			if(PrefUtil.getInstance(WebViewActivity.this).getAuth()!=null&&PrefUtil.getInstance(WebViewActivity.this).getAuth().length()>0){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The host is checked again when the runnable runs, because the page may
						// have moved to another site after the bridge call. Auth only goes to a
						// matching host.
						if ( !isFinishing() && isAppHost(webView.getUrl())) {
							String encodedAuth=URLEncoder.encode(PrefUtil.getInstance(WebViewActivity.this).getAuth());
							// The auth value is URL-encoded and placed inside a single-quoted JS
							// string along with the city id. For example, auth "a b" becomes
							// idachuapplogin('auth=a+b; city_id=...').
							webView.loadUrl("javascript:idachuapplogin('auth="+encodedAuth+"; city_id="+AppShareData.city_id+"')");
						}
					}
				});
			}else{
				startActivityForResult(new Intent(WebViewActivity.this, LoginActivity.class), LOGINREQUEST);
			}
		}

	}


}
