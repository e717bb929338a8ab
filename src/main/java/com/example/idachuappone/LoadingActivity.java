/*
 * Runs the launch screen and decides where the app goes next. onCreate sends a newer install to
 * FristActivity, and a "bespeak" link to MainTWo with PrompTwoCookActivity on top. onResume either
 * passes the static data payload to getTui() or starts the normal path: wait 1000 ms, fetch the
 * welcome data, maybe show a version dialog, and show a flash image with a skip button. MainTWo is
 * then opened by loading(), the 5000 ms fallback in tiao(), a failed fetch or the skip button.
 * Timer threads and network callbacks share mainPending and isUpdateDialog to decide which of them
 * may open it.
 */
package com.example.idachuappone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.index.action.IndexTwoAction;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.dao.WelcomeDao;
import com.example.idachuappone.index.dao.impl.WelcomeDaoImpl;
import com.example.idachuappone.index.entity.InitData;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.index.entity.WelcomeUri;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.person.method.OrderMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckVersionUpdate;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 * 
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set before either update dialog is shown; tiao() reads it after its delay, so true means its
	 * timer will not open MainTWo. Volatile, as the timer thread reads it.
	 */
	private volatile boolean isUpdateDialog=false;
	
	
	private CheckVersionUpdate checkVersionUpdate;
	/**
	 * Public static: onCreate sets it to an empty Welcome, and it is replaced when the welcome
	 * response parses. isCheckVersion and both update dialogs read its version data.
	 */
	public static Welcome welcome;
	/**
	 * Bitmap loader from BitmapUtilHelper, used only by showLoadingYe for the disk-cache lookup
	 * and the network display of the flash image.
	 */
	private BitmapUtils bu;
	private ImageView img_yujiazai;
	private Button btn_tiaoguo;
	/**
	 * Data string of the launching intent; it is null when the app is opened without a data URI.
	 */
	private String urlData="";
	/**
	 * True until this screen has opened MainTWo: cleared when the launch data holds "bespeak" and
	 * by whichever of loading(), tiao(), the welcome failure and the skip button opens it first,
	 * so MainTWo is opened once.
	 */
	private final AtomicBoolean mainPending=new AtomicBoolean(true);
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		welcome = new Welcome();
		checkVersionUpdate = new CheckVersionUpdate();
		img_yujiazai=(ImageView) findViewById(R.id.img_yujiazai);
		btn_tiaoguo=(Button) findViewById(R.id.btn_tiaoguo);
		btn_tiaoguo.setOnClickListener(this);
		bu=BitmapUtilHelper.createBitmapUtil(this);
		
		
		
		// Compares the installed versionCode with the one stored in preferences. For example,
		// stored 3 and installed 4 opens FristActivity with extra "version" 4.
		int version_appPage=getVersion();
		int version=PrefUtil.getInstance(this).getVersion();
		if(version<version_appPage){
			try {
				PrefUtil.getInstance(this).setIsAddressIndexDialog(true);
				Intent intent=new Intent(LoadingActivity.this,FristActivity.class);
				intent.putExtra("version", version_appPage);
				startActivity(intent);
			} catch (Exception e) {
				
			}finally{
				// finish() sits in finally, so the splash closes even if starting FristActivity
				// throws. Finishing inside onCreate skips onStart and onResume, so no splash
				// timers start, but the bespeak check below still runs.
				finish();
			}
			
		}
		
		
		urlData=getIntent().getDataString();
		// contains() matches "bespeak" anywhere in the data string. Clearing mainPending first
		// means the timers, the welcome failure and loading() open no second MainTWo, though
		// onResume still runs and a version dialog can still appear.
		if(urlData!=null&&urlData.contains("bespeak")){
			mainPending.set(false);
			Intent intent=new Intent(LoadingActivity.this,PrompTwoCookActivity.class);
			Intent intentMain=new Intent(LoadingActivity.this,MainTWo.class);
			intent.putExtra("flag", "bespeak");
			// The array order puts MainTWo underneath PrompTwoCookActivity, so leaving the cook
			// screen lands on the main tabs.
			Intent []intents={intentMain,intent};
			startActivities(intents);
		}
		
	}
	
	//加载
	private void loadingShanPing(){
		// The 1000 ms wait runs off the main thread. initWelcomeData is called in finally, so it
		// still runs if the sleep is interrupted.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				} finally { 
					initWelcomeData();
				}
			};
		}.start();
	}
	
	/**
	 * Handles the JSON payload from static data. A "uri" value that getJSONObject and parseJson
	 * accept fills a WelcomeUri; if either throws, the raw value is kept as a plain url string.
	 * The optional "title" goes along to IndexTwoAction.
	 */
	public void getTui(String data){
		try {
			boolean isUrl=true;
			String title="";
			String url="";
			WelcomeUri uri=null;
			JSONObject json=new JSONObject(data);
		if (json.has("uri")) {
			isUrl=false;
			try {
				uri=new WelcomeUri();
				uri.parseJson(json.getJSONObject("uri"));
			} catch (Exception e) {
				isUrl=true;
				url=json.optString("uri");
			}
		}
		if (json.has("title")) {
			title=json.optString("title");
		}
			// uri stays non-null after a failed parseJson, so this url check picks the branch, not
			// the catch above. A non-empty url hands navigation to IndexTwoAction; anything else,
			// or JSON that does not parse, falls back to the normal splash path.
			if (uri!=null&&uri.getUrl()!=null&&uri.getUrl().length()>0) {
				IndexTwoAction indexTwoAction = new IndexTwoAction();
				indexTwoAction.activityGoUriorUrl(this, uri, url, title, isUrl);
			}else{
				loadingShanPing();	
				tiao();
				LoadingActivity.data=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingShanPing();
			tiao();
			LoadingActivity.data=null;
		}
	}
	
	
	/**
	 * Checks the login state, then opens MainTWo after 2000 ms unless it is already open.
	 */
	private void loading() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				} finally { 
					isLogin();
					// getAndSet reads and clears the flag in one step, so if two threads finish
					// together only one sees true and opens MainTWo.
					if (mainPending.getAndSet(false)) {
				
						startActivity(new Intent(LoadingActivity.this, MainTWo.class));
					
					}
					
				}
			};
		}.start();
	}
	
	
	//判断是否登录，是否已过期
	private void isLogin(){
		// Fetches the order list only to read the reply's "code". RESULT_LOGIN clears the stored
		// account, auth, address and phone fields and sets AppShareData flags for other screens.
		// An unparsable reply or onFail leaves everything unchanged.
		OrderMethod.getOrderList(this, "https://www.kitchen.example/api/bespeak/my/all",new OrderMethod.SetOrderList() {

			@Override
			public void onSuccess(List<Order> orderList,String result) {
				try {
					JSONObject json=new JSONObject(result);
					if (json.getInt("code")==Constant.RESULT_LOGIN) {
						
						//清空缓存数据
						PrefUtil.getInstance(LoadingActivity.this).setUID(null);
						PrefUtil.getInstance(LoadingActivity.this).setAuth(null);
						PrefUtil.getInstance(LoadingActivity.this).setMa(null);
						PrefUtil.getInstance(LoadingActivity.this).setFimallyLocateCoor(null);
						PrefUtil.getInstance(LoadingActivity.this).setArea(null);
						PrefUtil.getInstance(LoadingActivity.this).setXiaoQu(null);
						PrefUtil.getInstance(LoadingActivity.this).setDoor(null);
						PrefUtil.getInstance(LoadingActivity.this).setName(null);
						PrefUtil.getInstance(LoadingActivity.this).setUserAddressId(null); 
						PrefUtil.getInstance(LoadingActivity.this).setPhone(null); 
						PrefUtil.getInstance(LoadingActivity.this).setHasDegree(0);  
						AppShareData.isPersonFrag=true;
						AppShareData.isClearData=true;   
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFail() {
				
			}
		});
	}
	
	
	/**
	 * Returns this package's versionCode, or -1 if the package lookup throws.
	 */
	public int getVersion(){
		int versionCode=-1;
		try {
			PackageManager manager=this.getPackageManager();
			PackageInfo info=manager.getPackageInfo(this.getPackageName(), 0);
			versionCode=info.versionCode;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	
	/**
	 * Fallback timer: after 5000 ms it opens MainTWo unless an update dialog has been shown or
	 * MainTWo is already open.
	 */
	private void tiao() {
		new Thread() {
			public void run() {
				try {
					// The timer starts together with loadingShanPing(), so it is measured from
					// onResume. The welcome fetch starts at 1000 ms, and loading() adds 2000 ms
					// after the reply. If the reply comes after 3000 ms, this timer opens MainTWo
					// at 5000 ms and loading() later finds the flag cleared.
					Thread.sleep(5000);
				} catch (Exception e) {
				} finally { 
					// isUpdateDialog is read only once, after the sleep. A dialog shown after 5000
					// ms therefore comes too late to stop this thread.
					if (!isUpdateDialog&&mainPending.getAndSet(false)) {
						startActivity(new Intent(LoadingActivity.this, MainTWo.class));
					}
					
				}
			};
		}.start();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The skip button becomes visible only once showLoadingYe has an image. Clearing
		// mainPending keeps the timers and the welcome failure from opening another MainTWo
		// afterwards.
		case R.id.btn_tiaoguo:
			mainPending.set(false);
			startActivity(new Intent(LoadingActivity.this, MainTWo.class));
			break;

		default:
			break;
		}
	}
	
	
	 /**
	  * Payload read and nulled by onResume. Null or empty runs the normal splash; anything else
	  * goes to getTui() as JSON.
	  */
	 public static String data=null;
	
	/**
	 * The raw response is cached before parsing, so the cache updates even if parsing throws. Any
	 * failure goes straight to MainTWo, unless it is already open.
	 */
	private void initWelcomeData(){
		NetUtil.get(this, "https://www.kitchen.example/api/welcome", 100, new RequestCallBack<String>() {

			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				if (mainPending.getAndSet(false)) {
					startActivity(new Intent(LoadingActivity.this, MainTWo.class));
				}
			
			}

			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
		    	  
		    	setDataCache(responseInfo.result);
		    	String json=NetUtil.unescapeUnicode(responseInfo.result);
		    	WelcomeDto welcomeDto=new WelcomeDto();
				try {
					welcome=welcomeDto.getWelcome(LoadingActivity.this,json);
					// Calendar.DATE is the day of the month (1 to 31), and MainVersion holds the
					// day "later" was chosen, or 0. Choosing "later" on the 12th stores 12, so a
					// launch on any 12th skips the check and calls loading(). The 13th runs
					// isCheckVersion and resets the stored value to 0.
					int day = Calendar.getInstance().get(Calendar.DATE);
					if (day != PrefUtil.getInstance(LoadingActivity.this)
							.getMainVersion()) {
						isCheckVersion();
						// The reset runs as soon as a dialog is shown, not when it is answered. A
						// later "later" tap or Back therefore still stores its day over this 0.
						PrefUtil.getInstance(LoadingActivity.this).setMainVersion(0);
					}else{
						loading();  //进入主页
					}
					// The flash image is requested after either branch, so it can load behind an
					// update dialog.
					showLoadingYe();
				} catch (Exception e) {
					// Any parse or version-check exception shows its message and still goes on to
					// MainTWo through loading().
					MainToast.show(LoadingActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
					loading();  //进入主页
				}
				
				
		     }

				

				
			});
		
	}
	
	
	/**
	 * Fetches the flash image list and uses only the first url in "data". A copy in the bitmap
	 * disk cache is decoded straight from its file; otherwise bu loads the url into the view.
	 * Either way the skip button appears. A non-OK code shows the reply's "error"; an empty array,
	 * a network failure or a parse error leaves the splash as it is.
	 */
	private void showLoadingYe() {
		NetUtil.get(this, "https://www.kitchen.example/api/welcome/flash", 100,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonObject = new JSONObject(NetUtil
									.unescapeUnicode(responseInfo.result));
							if (jsonObject.getInt("code") == Constant.RESULT_OK) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								if (jsonArray.length() > 0) {
									String url = jsonArray.getString(0);
									if (url != null && url.length() > 0) {
										
										File file = bu.getBitmapFileFromDiskCache(url);
										if (file != null) {
											Bitmap bitmap= BitmapFactory.decodeFile(file.getPath());
											img_yujiazai.setImageBitmap(bitmap);
											if (bitmap.isRecycled()) {
												bitmap.recycle();
											}
											btn_tiaoguo.setVisibility(View.VISIBLE);
										}else{
											bu.display(img_yujiazai, url);
											btn_tiaoguo.setVisibility(View.VISIBLE);
										}
									}
								}
								
							} else {
								MainToast.show(LoadingActivity.this,
										jsonObject.getString("error"), Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});

	}
	
	
	
	
	/** 检验版本更新 */
	private void isCheckVersion(){
		
		// isYesUpdate is checked first, so the must-update dialog wins over the optional one.
		// isUpdateDialog is set before either dialog so that tiao() stands down. With no version
		// data, or no update needed, loading() runs as usual.
		if (welcome.getVersion()!=null) {
			if (checkVersionUpdate.isYesUpdate(this, welcome.getVersion())) {
				isUpdateDialog = true;
				showMinDialog();
			} else {
				// 当前版本是否比数据库版本低
				if (checkVersionUpdate.isUpdate(this, welcome.getVersion())) {
					isUpdateDialog = true;
					showUpdateDialog();
				} else {
					loading();  //进入主页
				}
			}
			
		}else{
			loading();  //进入主页
		}
		
	}
	
	
	/** 最低版本要求 */
	private void showMinDialog() {
		// Not cancelable, with a single button that opens the version's android url through
		// ACTION_VIEW. The button does not call loading(), and isUpdateDialog blocks tiao(), so
		// neither timer opens MainTWo after this dialog.
		new AlertDialog.Builder(this)
				.setTitle("版本更新")
				.setMessage("当前版本必须更新")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(welcome.getVersion()
								.getAndroid());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						
					}
					
				}).setCancelable(
						false).show();
		
	}
	
	/** 版本更新 */
	private void showUpdateDialog() {
		// Numbers each change line from 1: content ["a","b"] becomes "1.a\n2.b\n".
		String content = "";
		for (int i = 0; i < welcome.getVersion().getContent()
				.size(); i++) {
			content = content
					+ (i + 1)
					+ "."
					+ welcome.getVersion().getContent()
							.get(i) + "\n";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("版本更新")
				.setMessage(content)
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse(welcome
										.getVersion().getAndroid());
								Intent it = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(it);
								// Install opens the url and still goes on to MainTWo. It stores no
								// day, so MainVersion stays 0 and the next launch checks again.
								loading();  //进入主页
							}
						}).setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								int day = Calendar.getInstance().get(
										Calendar.DATE);
								// Storing today's day number suppresses the check on later
								// launches that fall on the same day of any month.
								PrefUtil.getInstance(
										LoadingActivity.this).setMainVersion(day);
								loading();  //进入主页
							}

						});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Cancelling with Back counts as "later"; the buttons do not cancel, so each runs only
		// its own handler.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				int day = Calendar.getInstance().get(
						Calendar.DATE);
				PrefUtil.getInstance(
						LoadingActivity.this).setMainVersion(day);
				loading();  //进入主页
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Writes the raw response to the "maindata" row: update when initdataCache finds the row, add
	 * when it returns null.
	 */
	private void setDataCache(String data){  
		InitData initData=initdataCache();
		if (initData!=null) {
			WelcomeDao welcomeDao=new WelcomeDaoImpl(this);
			welcomeDao.update(new InitData("maindata",data));
		}else{
			WelcomeDao welcomeDao=new WelcomeDaoImpl(this);
			welcomeDao.add(new InitData("maindata",data));
		}
	}
	
	
	private InitData initdataCache(){  
		WelcomeDao welcomeDao=new WelcomeDaoImpl(this);
		return welcomeDao.selectByName("maindata");
	}
	
	
	//屏蔽系统返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// Swallowing Back keeps the user on the splash until navigation happens; other keys go
			// to the system.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			Log.e("eeee", data+"");
			// data is nulled after either branch. A later onResume, such as coming back from the
			// browser opened by an update dialog, therefore starts a fresh normal splash with new
			// timers and a new fetch, not the same payload.
			if (data==null||data.length()==0) {
				loadingShanPing();	
				tiao();
				data=null;
			}else{
				getTui(data);
				data=null;
			}
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
