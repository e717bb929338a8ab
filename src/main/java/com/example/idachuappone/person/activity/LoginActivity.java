/*
 * Runs phone-number login by SMS code: the user asks for a code, types it in, and the server
 * checks it before the user profile is fetched and cached in PrefUtil. Text watchers enable the
 * buttons, and a background countdown thread posts ticks to the handler to relabel the code button
 * and show the voice-code button. A login runs in two requests in a fixed order: smsLogin and
 * parseRegResult first get uid and auth, then initDate loads the profile and finishes with
 * RESULT_OK. The volatile doTimeCal flag is shared by the UI thread and the countdown thread, and
 * clearing it ends the countdown early.
 */
package com.example.idachuappone.person.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private Button btn_back;
	private Button btn_getSmsCode;
	private Button btn_next;
	private Button btn_yuyin_phone;
	
	private EditText edit_inputPhone;
	private EditText edit_inputSmsCode;
	
	private String phone;
	
	/**
	 * Read from the "islogin" intent extra in onCreate; nothing else in this class reads it.
	 */
	private boolean isLogin;
	
	/**
	 * uid and auth are parsed by parseRegResult and kept here so that initDate's callback can
	 * write them to PrefUtil again.
	 */
	private String uid;
	private String auth;
	private String uphone;
	private UserInfo userInfo;//个人信息
	
	/**
	 * brief:判断能否退出
	 */
	private boolean smsCodeSent = false;
	
	/**
	 * Overwritten by the "verifycode" field of a successful send-code response; the login request
	 * sends the typed code, not this value.
	 */
	private String smsCode = "err";//验证码
	
	/**
	 * Loop condition of the countdown thread; clearing it, from a phone edit or onDestroy, ends
	 * the loop within about one second.
	 */
	private volatile boolean doTimeCal = false;//是否计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		isLogin = getIntent().getBooleanExtra("islogin", false);
		
		initView();
	}

	private void initView()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_yuyin_phone = (Button) findViewById(R.id.btn_yuyin_phone);
		btn_yuyin_phone.setOnClickListener(this);
		
		btn_getSmsCode = (Button) findViewById(R.id.btn_getsmscode);
		btn_getSmsCode.setOnClickListener(this);
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		edit_inputSmsCode = (EditText) findViewById(R.id.edit_inputSmsCode);
		// These watchers read edit_inputPhone, which is assigned only further down; this works
		// because the callbacks run on later text changes, after initView has returned.
		edit_inputSmsCode.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				//文本变换时候，更新按钮是否能够点击
				if (edit_inputSmsCode.getText().toString().length()>0 && edit_inputPhone.getText().toString().length()==11)
				{
					btn_next.setEnabled(true);
				}
				else
				{
					btn_next.setEnabled(false);
				}
			}
		});
		
		edit_inputPhone = (EditText) findViewById(R.id.edit_inputphone);
		edit_inputPhone.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit of the phone resets the code button label and stops a running
				// countdown, so a new number can ask for a fresh code.
				btn_getSmsCode.setText("验证");
				doTimeCal = false;
				if (edit_inputSmsCode.getText().toString().length()>0 && edit_inputPhone.getText().toString().length()==11)
				{
					btn_next.setEnabled(true);
				}
				else
				{
					btn_next.setEnabled(false);
				}
				//如果文本输入长度是11才放开获取验证码
				if (edit_inputPhone.getText().toString().length()==11)
				{
					btn_getSmsCode.setEnabled(true);
				}
				else
				{
					btn_getSmsCode.setEnabled(false);
					doTimeCal = false;
					btn_yuyin_phone.setVisibility(View.GONE);
				}
			}
		});
		
	}

	/**
	 * 登录接口
	 * 
	 * @param strPhone
	 * @param code
	 */
	private void smsLogin(final String strPhone, String code)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", strPhone);
		map.put("code", code);
		NetUtil.post(this, "https://www.app-server.example/api/user/check_code", map, new RequestCallBack<String>()
		{
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// These flags are set and the phone is saved before the body is parsed, so they
				// are updated even when the server rejects the code.
				AppShareData.isPersonFrag = true;
				
				PrefUtil.getInstance(LoginActivity.this).setLoginPhone(strPhone);
				
				String json = NetUtil.unescapeUnicode(responseInfo.result);
				parseRegResult(json);
			}
			
			@Override
			public void onFailure(HttpException exception,
					String message)
			{
				dismissDialogLoading();
				MainToast.show(LoginActivity.this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 解析登录的Json
	 * 
	 * @param strJson
	 */
	private void parseRegResult(String strJson)
	{
		try
		{
			JSONObject json = new JSONObject(strJson);
			String regResult = json.optString("code");
			// Success is detected by comparing the "code" field as a string, so a missing field
			// gives "" and takes the error branch.
			if ("10000".equals(regResult))
			{
				// getString and getJSONObject throw JSONException when data, user or uid is
				// missing, and the catch below turns that into the generic failure toast.
				uid = json.getJSONObject("data")
						.getJSONObject("user").getString("uid");
				auth = json.getJSONObject("data").getString("auth");
				
				uphone = json.getJSONObject("data")
						.getJSONObject("user").optString("phone");
				
				PrefUtil pData = PrefUtil.getInstance(this);
				pData.setUID(uid);
				pData.setAuth(auth);
				
				// The loading dialog stays open on this path and is dismissed by initDate's
				// callback.
				initDate();
			}
			else
			{
				dismissDialogLoading();
				MainToast.show(this, json.optString("error", "登录失败，请重新操作"), Toast.LENGTH_SHORT);
			}
			
		}
		catch (JSONException e)
		{
			dismissDialogLoading();
			MainToast.show(this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 获取用户信息，并保存在本地
	 */
	private void initDate()
	{
		// Second step of login: needs the uid and auth already saved by parseRegResult.
		NetUtil.get(this, "https://www.app-server.example/api/user/info", 100,
				new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo)
					{
						try
						{
							// Dismissed first, so the dialog closes whether the response is OK, an
							// error code or unparseable.
							dismissDialogLoading();

							String json = NetUtil
									.unescapeUnicode(responseInfo.result);
							JSONObject result = new JSONObject(json);
							if (result.getInt("code") == Constant.RESULT_OK) {
								userInfo = new UserInfo();
								userInfo.parseJson(result.getJSONObject("data"));

								// When the profile has at least one address, the first address
								// fills the saved location, area, community, door number, receiver
								// name and address id.
								if (userInfo.getAddresses() != null
										&& userInfo.getAddresses().size() > 0) {
									PrefUtil pData = PrefUtil
											.getInstance(LoginActivity.this);
									pData.setUID(uid);
									pData.setAuth(auth);
									pData.setPhone(uphone);

									// Stored as "lng,lat", e.g. lng 116.4 and lat 39.9 give
									// "116.4,39.9".
									pData.setFimallyLocateCoor(userInfo
											.getAddresses().get(0).getLng()
											+ ","
											+ userInfo.getAddresses().get(0)
													.getLat());
									pData.setArea(userInfo.getAddresses()
											.get(0).getArea());
									pData.setXiaoQu(userInfo.getAddresses()
											.get(0).getCommunity());
									pData.setDoor(userInfo.getAddresses()
											.get(0).getDoor_number());
									pData.setName(userInfo.getAddresses()
											.get(0).getName());// 收件人名称
									pData.setUserAddressId(userInfo
											.getAddresses().get(0).getId());
									// This second setPhone replaces the uphone saved a few lines
									// above with the first address's receiver phone.
									pData.setPhone(userInfo.getAddresses()
											.get(0).getPhone());// 收件人电话

									pData.setHasDegree(userInfo
											.getHas_degree_1());
									
								} else {
									PrefUtil pData = PrefUtil
											.getInstance(LoginActivity.this);
									pData.setUID(uid);
									pData.setAuth(auth);
									pData.setPhone(uphone);

									pData.setHasDegree(userInfo
											.getHas_degree_1());
								}
								
								//刷新 查询所有、已经付款和待评论  状态。
								AppShareData.isRefreshOrderAll = true;
								AppShareData.isRefreshOrderPay = true;
								AppShareData.isRefreshOrderComment = true;

								MainToast.show(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT);

								// RESULT_OK lets the calling activity know that login finished.
								setResult(RESULT_OK);

								finish();
							}
							else
							{
								MainToast.show(LoginActivity.this, result.getString("error"), Toast.LENGTH_SHORT);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							MainToast.show(LoginActivity.this, "登录失败，请重新操作", Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void onFailure(HttpException error,
							String msg)
					{
						dismissDialogLoading();
						MainToast.show(LoginActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
					}
				});
	}
	
	/**
	 * 解析验证码Json
	 * 
	 * @param s
	 */
	private void parseSmsCode(String s)
	{
		try
		{
			JSONObject json = new JSONObject(s);
			String errCode = json.optString("code");
			
			if ("10000".equals(errCode))
			{
				// Kept from the response; the timer starts only on this success branch, so a
				// failed send leaves the code button usable.
				smsCode = json.optString("verifycode");
				dismissDialogLoading();
				MainToast.show(this, "验证码已发送至您手机，请注意查收", Toast.LENGTH_LONG);
				smsCodeSent = true;
				//验证码发送成功后，开启计时，不能再点击获取验证码
				calTime();
			}
			else
			{
				dismissDialogLoading();
				MainToast.show(this, json.optString("error", "获取验证码失败，请重新操作"), Toast.LENGTH_SHORT);
			}
			
		}
		catch (JSONException e)
		{
			dismissDialogLoading();
			MainToast.show(this, "获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the countdown thread so it does not keep posting ticks after the activity is gone.
		doTimeCal = false;
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btn_back:
				doJudgeBack();
				break;
			case R.id.btn_getsmscode:
				
				// The three checks run in order, empty input, phone format, then network, and the
				// first one that fails shows its toast and returns before any request.
				phone = edit_inputPhone.getText().toString().trim();
				if (phone == null || "".equals(phone))
				{
					MainToast.show(this, "请输入手机号", Toast.LENGTH_SHORT);
					return;
				} else if (!CheckUtil.isCellphone(phone))
				{
					MainToast.show(this, "诶，手机号填错了呢~", Toast.LENGTH_SHORT);
					return;
				}
				else if(!CheckUtil.checkNet(this))
				{
					MainToast.show(this, getResources().getString(R.string.txt_network),Toast.LENGTH_SHORT);
					return;
				}
				
				// The loading dialog is closed later by parseSmsCode or by getSmsCode's onFailure.
				showDialogLoading();
				getSmsCode(phone);
				
				break;
			case R.id.btn_yuyin_phone:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("语音验证").setMessage("\n验证码将以电话形式通知到您，来电号码以010开头，请注意接听。\n")
				        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {

				            @Override
				            public void onClick(DialogInterface dialog, int which) {


				            }
				        })
				        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

				            @Override
				            public void onClick(DialogInterface dialog, int which) {

				            	// The voice-code request is sent only after the user confirms the
				            	// dialog; the negative button just closes it.
				            	sendPhoneYuyin();

				            }
				        });


				        Dialog dialog = builder.create();

				        dialog.show();
				break;
			case R.id.btn_next:
				phone = edit_inputPhone.getText().toString().trim();
				if (phone == null || "".equals(phone))
				{
					MainToast.show(this, "请输入手机号", Toast.LENGTH_SHORT);
					return;
				} else if (!CheckUtil.isCellphone(phone))
				{
					MainToast.show(this, "诶，手机号填错了呢~", Toast.LENGTH_SHORT);
					return;
				}
				
				// Login checks the code only for being non-empty; it is checked against the real
				// code on the server in smsLogin.
				String inputCode = edit_inputSmsCode.getText().toString().trim();
				if (inputCode == null || "".equals(inputCode)) {
					MainToast.show(this, "请输入验证码", Toast.LENGTH_SHORT);
					return;
				}
				
				if(!CheckUtil.checkNet(this))
				{
					MainToast.show(this, getResources().getString(R.string.txt_network),Toast.LENGTH_SHORT);
					return;
				}
				
				showDialogLoading();
				smsLogin(phone, inputCode);
				break;
		}
	}
	
	/**
	 * 语音验证码
	 */
	private void sendPhoneYuyin() {
		Map<String, String> map = new HashMap<String, String>();

		// Reads the phone field again at send time rather than using the phone field of this
		// class.
		map.put("phone", edit_inputPhone.getText().toString().trim());

		NetUtil.post(this, "https://www.app-server.example/api/user/call_code", map,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = NetUtil
								.unescapeUnicode(responseInfo.result);

						try {
							JSONObject result = new JSONObject(json);

							// Only a non-OK code gives feedback; a successful call shows nothing.
							if (result.getInt("code") != Constant.RESULT_OK) {
								MainToast.show(LoginActivity.this,
										result.getString("error"), Toast.LENGTH_SHORT);
							}

						} catch (Exception e) {
							e.printStackTrace();
							MainToast.show(LoginActivity.this, "获取验证码失败，请重新操作", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialogLoading();
						MainToast.show(LoginActivity.this,
								"网络不给力，请稍后重试。", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 计时
	 */
	private void calTime() {
		doTimeCal = true; 
		btn_getSmsCode.setEnabled(false);
		// Counts from 60 down to 0, sending one MSG_COUNTDOWN per second, 61 ticks and about 61
		// seconds when not stopped.
		new Thread() {
			public void run() {
				int count = 60;
				while (count >= 0 && doTimeCal)
				{
					Message msg = handler.obtainMessage(MSG_COUNTDOWN);
					msg.arg1 = count;
					handler.sendMessage(msg);
					count--;
					SystemClock.sleep(1000);
				}
				
				// Sent after both a full and an early-stopped countdown, so the button is always
				// given back its label.
				handler.sendEmptyMessage(1);
			};
		}.start();

	}

	/**
	 * 0 carries the remaining seconds in arg1; 1 marks the end of the countdown.
	 */
	private final int MSG_COUNTDOWN = 0;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the views that the
	 * countdown thread can't.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case MSG_COUNTDOWN:
				int secondsLeft = msg.arg1;
				btn_getSmsCode.setText(new StringBuilder().append(secondsLeft)
						.append("s").toString());
				// The voice-code button shows from 15 seconds left down to 0, e.g. it appears at
				// tick 15 and is hidden at 16.
				if(secondsLeft<= 15)
				{
					btn_yuyin_phone.setVisibility(View.VISIBLE);
				}
				else
				{
					btn_yuyin_phone.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The enable here is at once replaced by the 11-character check below, which gives
				// the final state.
				btn_getSmsCode.setEnabled(true);
				btn_getSmsCode.setText("验证");
				if (edit_inputPhone.getText().toString().length()==11)
				{
					btn_getSmsCode.setEnabled(true);
				}
				else
				{
					btn_getSmsCode.setEnabled(false);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取短信验证码
	 * 
	 * @param strPhone
	 */
	private void getSmsCode(final String strPhone)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", strPhone);
		NetUtil.post(this, "https://www.app-server.example/api/user/send_code", map, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// A null body skips parsing.
				if (responseInfo.result != null)
				{
					String json = NetUtil.unescapeUnicode(responseInfo.result);
					parseSmsCode(json);
				}
			}
			
			@Override
			public void onFailure(HttpException exception,
					String message)
			{
				dismissDialogLoading();
				MainToast.show(LoginActivity.this, "网络不给力，请稍后重试。", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 判断能否退出
	 */
	public void doJudgeBack()
	{
		// Before a code has been sent, back exits right away; after that, a non-cancelable dialog
		// asks first.
		if (smsCodeSent)
		{
			new AlertDialog.Builder(this).setTitle("注意")
					.setMessage("稍等一下，验证码很快就到。确定要放弃登录吗？")
					.setPositiveButton("不等了", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})
					.setNegativeButton("再等等", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
					}).setCancelable(false).show();
			}
		else
		{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			doJudgeBack();
			// Returning true consumes the back key, so the confirmation in doJudgeBack can keep
			// the activity open.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent intent) {
		super.onActivityResult(reqCode, resultCode, intent);
		// A result for request code 1 with RESULT_OK is passed up to this activity's caller, and
		// the activity then closes.
		if (reqCode==1 && resultCode ==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	protected void onResume()
	{
		super.onResume();
		// The analytics session is resumed here and paused in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
