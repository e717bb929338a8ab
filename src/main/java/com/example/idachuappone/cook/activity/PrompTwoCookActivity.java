/*
 * Collects the inputs for booking a home cook (service time, service address, dish package,
 * side-dish choice and a memo) and posts them as a booking; on success it opens the payment screen
 * for the new order. At creation it builds a default time picker, then fetches the service's
 * working days and swaps in a picker built from them. Time, address and package each fill a field
 * (detailTimeFormat, addresses, packagesub) through a dialog callback or an activity result.
 * Submit checks these fields in order before sending. Touches outside the memo box hide the
 * keyboard.
 */
package com.example.idachuappone.cook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.LoadingActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.entity.WorkDay;
import com.example.idachuappone.dialog.DialogDateHours;
import com.example.idachuappone.dialog.DialogPackage;
import com.example.idachuappone.dialog.DialogServiceDateHours;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.entity.DateTime;
import com.example.idachuappone.index.entity.Packages;
import com.example.idachuappone.person.activity.CookAddressListActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.entity.Order;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点厨下单页面
 */
public class PrompTwoCookActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup rg_isfood;
	private Button btn_back,btn_submit;
	private LinearLayout ll_time,ll_time_gone,ll_time_visible;
	private TextView tv_day,tv_year_mon_day,tv_hour_min;
	private LinearLayout ll_address,ll_address_gone,ll_address_visible;
	private TextView tv_user_name,tv_user_phone,tv_user_address;
	private TextView tv_desc;
	private EditText et_desc;
	private LinearLayout ll_package,ll_package_gone,ll_package_visible;
	private TextView tv_packages;
	/**
	 * True while no saved address was found; onResume keeps re-reading preferences until one
	 * appears.
	 */
	private boolean isNoAddress;//是否没有地址数据
	
	private int ingredient = 0;//ingredient 1:无辅食 else 有辅食
	/**
	 * Set only by the time dialogs' callbacks and sent as "date"; submit refuses while it is null
	 * or empty.
	 */
	private String detailTimeFormat;//用餐时间
	/**
	 * Set only by the package dialog callback; submit needs it non-null.
	 */
	private Packages packagesub;//选择的菜单
	private Addresses addresses;//服务地址
	/**
	 * Request codes that tell the address-list result apart from the login result in
	 * onActivityResult.
	 */
	private int addressRequestCode = 15;
	private int loginRequest = 255;
	private CookAction cookAction;

	/**
	 * dialogTime is built in onCreate and may be replaced once the working days load, so ll_time
	 * shows whichever picker is current.
	 */
	private Dialog dialogTime, dialogPackages;
	
	private List<WorkDay> work_day;
	/**
	 * Default extra-dish price, overwritten by the server value; read only when the package dialog
	 * is built, so a dialog opened before the fetch returns shows the default.
	 */
	private String per_recipe_price = "15";
	
	private CusProSmallBgDialog cusProDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promp_two_cook);
		cusProDialog = new CusProSmallBgDialog(this);
		cookAction = new CookAction();
		// initView must run first: the time callbacks and initAddress write into the views it
		// looks up.
		initView();
		initDateTime(PrompTwoCookActivity.this);
	}
	
	private void initView(){
		rg_isfood = (RadioGroup) findViewById(R.id.rg_isfood);
		rg_isfood.setOnCheckedChangeListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setOnClickListener(this);
		ll_time_gone = (LinearLayout) findViewById(R.id.ll_time_gone);
		ll_time_visible = (LinearLayout) findViewById(R.id.ll_time_visible);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_year_mon_day = (TextView) findViewById(R.id.tv_year_mon_day);
		tv_hour_min = (TextView) findViewById(R.id.tv_hour_min);
		
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		ll_address_gone = (LinearLayout) findViewById(R.id.ll_address_gone);
		ll_address_visible = (LinearLayout) findViewById(R.id.ll_address_visible);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		// Runs after the address views are found, because it toggles and fills them.
		initAddress();
		
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focus) {
				// Hides the placeholder text laid over the memo box while it has focus;
				// hideSoftInput shows it again if the memo is left blank.
				if(focus){
					tv_desc.setVisibility(View.GONE);
				}
			}
		});
		
		et_desc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Only warns; nothing here trims the text. The toast fires on every change once
				// the length reaches 100.
				if(et_desc.getText().toString().length()>=100){
					MainToast.show(PrompTwoCookActivity.this,"备注最多可输入100字",Toast.LENGTH_SHORT);
				}
			}
		});
		
		ll_package = (LinearLayout) findViewById(R.id.ll_package);
		ll_package.setOnClickListener(this);
		ll_package_gone = (LinearLayout) findViewById(R.id.ll_package_gone);
		ll_package_visible = (LinearLayout) findViewById(R.id.ll_package_visible);
		tv_packages = (TextView) findViewById(R.id.tv_packages);
		
		// When the cached welcome data carries a close-booking notice, its title replaces the
		// submit label and the button is disabled, so no booking can be sent.
		if(LoadingActivity.welcome!=null){
			if(LoadingActivity.welcome.getCloseBespeak()!=null){
				btn_submit.setText(LoadingActivity.welcome.getCloseBespeak().getTitle());
				btn_submit.setEnabled(false);
			}
		}
	}
	
	private void initAddress(){
		PrefUtil pp = PrefUtil.getInstance(this);
		
		
		// A non-empty community in preferences counts as a saved address; the fields not stored
		// there are filled with empty strings.
		if(pp.getXiaoQu()!=null&&pp.getXiaoQu().length()>0){
			isNoAddress = false;
			
			ll_address_gone.setVisibility(View.GONE);
			ll_address_visible.setVisibility(View.VISIBLE);
			
			addresses = new Addresses(pp.getUserAddressId(), "", pp.getName(), pp.getPhone(),
					pp.getArea(), pp.getXiaoQu(), pp.getDoor(), "", "");
			
			setAddress(addresses);
		}else{
			isNoAddress = true;
			ll_address_gone.setVisibility(View.VISIBLE);
			ll_address_visible.setVisibility(View.GONE);
		}
	}
	
	private void setAddress(Addresses addresses){
		ll_address_gone.setVisibility(View.GONE);
		ll_address_visible.setVisibility(View.VISIBLE);
		
		tv_user_name.setText(addresses.getName());
		tv_user_phone.setText(addresses.getPhone());
		// Community and door number are joined with no separator.
		tv_user_address.setText(addresses.getCommunity()+addresses.getDoor_number());
	}
	
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		case R.id.rbtn_true:
			ingredient = 0;
			break;
		case R.id.rbtn_false:
			ingredient = 1;
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_time:
			if(dialogTime!=null){
				dialogTime.show();
			}
			break;
		case R.id.ll_address://点击添加/显示地址
			// A null user id means not logged in; the login result (loginRequest) reloads the
			// address from preferences.
			if(PrefUtil.getInstance(this).getUID()==null){
				MainToast.show(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, loginRequest);
			}else{
				Intent intent = new Intent(this, CookAddressListActivity.class);
				// Passes the current address id to the list screen when one is set.
				if(addresses!=null){
					intent.putExtra("userAddressId", addresses.getId());
				}
				startActivityForResult(intent,addressRequestCode);
			}
			break;
		case R.id.ll_package:
			initPackageData();
			break;
		case R.id.btn_submit://提交交易
			// Checks run in order (login, address, time, package) and only the first failing one
			// shows a toast.
			if(PrefUtil.getInstance(this).getUID()==null){
				MainToast.show(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 22);
			}else{
				if(addresses==null){
					MainToast.show(this, "请添加服务地址", Toast.LENGTH_SHORT);
				}else{
					if(detailTimeFormat==null||detailTimeFormat.length()==0){
						MainToast.show(this, "请选择用餐时间", Toast.LENGTH_LONG);
					}else{
						if(packagesub==null){
							MainToast.show(this, "请选择做几个菜", Toast.LENGTH_SHORT);
						}else{
							// Disabled before the request so repeated taps cannot post twice. It
							// is re-enabled on a server error, a JSON error or a network failure,
							// but stays off after a successful booking.
							btn_submit.setEnabled(false);
							btn_submit.setBackgroundColor(getResources().getColor(R.color.color_two_main));
							
							Map<String,String> map = new HashMap<String, String>();
							map.put("date", detailTimeFormat);
							// Sent as id and price joined by a dash; for example id 3 and price 30
							// give "3-30".
							map.put("package", packagesub.getId()+"-"+packagesub.getPrice());
							map.put("area", addresses.getArea());
							map.put("community", addresses.getCommunity());
							map.put("door_number", addresses.getDoor_number());
							map.put("name", addresses.getName());
							map.put("kitchener_id", "");
							map.put("phone", addresses.getPhone());
							
							map.put("ver", "2");
							map.put("memo", et_desc.getText().toString());
							// 0 or 1 from the radio group, sent as text.
							map.put("ingredient", ingredient+"");
							map.put("app", "2");
							
							NetUtil.post(this, "https://www.service.example/api/bespeak/save", map,new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									cusProDialog.setMsg("提交订单中...");
									cusProDialog.show();
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									cusProDialog.dismiss();
									try {
										// The body is unicode-unescaped before parsing; a "code"
										// equal to Constant.RESULT_OK means the booking was saved.
										JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(arg0.result));
										if(jsonObject.getInt("code")==Constant.RESULT_OK){
											Intent intent = new Intent(PrompTwoCookActivity.this,PayPromptlyActivity.class);
											intent.putExtra("isprom", true);
											intent.putExtra("isorder", false);
											
											Order order = new Order();
											// The order id parsed from "data" is the only order
											// detail handed to the payment screen.
											intent.putExtra("orderid", order.parseJson(jsonObject.getJSONObject("data")).getId());
											startActivity(intent);
										}else{
											MainToast.show(PrompTwoCookActivity.this,jsonObject.getString("error"),Toast.LENGTH_SHORT);
											btn_submit.setEnabled(true);
										}
									
									} catch (JSONException e) {
										e.printStackTrace();
										btn_submit.setEnabled(true);
										MainToast.show(PrompTwoCookActivity.this,
												PrompTwoCookActivity.this.getResources().getString(R.string.app_error), Toast.LENGTH_SHORT);
									}
								}
								
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									cusProDialog.dismiss();
									btn_submit.setEnabled(true);
									MainToast.show(PrompTwoCookActivity.this, 
											PrompTwoCookActivity.this.getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
								}
							});
						}
					}
				}
			}
			break;
		}
	}
	
	
	private void showPackageDialog(List<Packages> packagesdatas){
		DialogPackage dpackage = new DialogPackage(packagesdatas,this);
		// The dialog header shows the extra-dish price, for example "(加菜一道15元)" with the default.
		dialogPackages = dpackage.showPackageDialog(PrompTwoCookActivity.this,"(加菜一道"+per_recipe_price+"元)", new DialogPackage.CallBack() {
			
			@Override
			public void btnOk(Packages packages) {
				packagesub = packages;
				
				ll_package_gone.setVisibility(View.GONE);
				ll_package_visible.setVisibility(View.VISIBLE);
				// The price must be an integer string. A zero price shows only the name; price
				// "30" shows "name/30元(description)".
				if(Integer.parseInt(packages.getPrice())==0){
					tv_packages.setText(packages.getName());
				}else{
					tv_packages.setText(packages.getName()+"/"+packages.getPrice()+"元("+packages.getDescription()+")");
				}
            	// dialogPackages is assigned before this callback can run, so dismissing it here
            	// is valid.
            	dialogPackages.dismiss();
			}
		});
		dialogPackages.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful address pick returns an Addresses object under "address"; it replaces the
		// current one and clears isNoAddress.
		if(requestCode==addressRequestCode && resultCode==RESULT_OK){
			addresses = (Addresses) data.getExtras().getSerializable("address");
			setAddress(addresses);
			isNoAddress = false;
		}
		
		if(requestCode==loginRequest && resultCode==RESULT_OK){
			initAddress();
		}
	}
	
	//选择菜品
	private void initPackageData(){
		// Uses the package list cached on LoadingActivity when it is non-empty; otherwise it
		// fetches welcome data first.
		if(LoadingActivity.welcome!=null && LoadingActivity.welcome.getPackages() !=null && LoadingActivity.welcome.getPackages().size()>0){
			showPackageDialog(LoadingActivity.welcome.getPackages());
		}else{
			showDialogLoading();
			NetUtil.get(this, "https://www.service.example/api/welcome", 100,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dismissDialogLoading();
					try {
						WelcomeDto welcomeDto = new WelcomeDto();
						// The fetched result replaces the shared cache, so later opens skip the
						// request.
						LoadingActivity.welcome = welcomeDto.getWelcome(PrompTwoCookActivity.this, NetUtil.unescapeUnicode(arg0.result));
						showPackageDialog(LoadingActivity.welcome.getPackages());
					} catch (Exception e) {
						MainToast.show(PrompTwoCookActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dismissDialogLoading();
					MainToast.show(PrompTwoCookActivity.this,
							PrompTwoCookActivity.this.getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
				}
			});
		}
	}
	
	
	private void initDateTime(Context context){
		// Default picker, used until the working-day fetch succeeds and parseJson replaces it.
		dialogTime = new DialogDateHours(context)
				.showDateHours(this,new DialogDateHours.CallBack() {
			@Override
			public void btnOk(DateTime datetimeitem,int postion,String time) {
				// Builds "<year text> <hour>:<minute>", prefixes the year number and "年", and
				// reformats the result through ComUtil for detailTimeFormat.
				String date =datetimeitem.getYear()+" "+datetimeitem.getList().get(postion)+":"+time;
            	detailTimeFormat = ComUtil.FormatCalenderTime3(datetimeitem.getYearnum()+"年"+date);

            	ll_time_gone.setVisibility(View.GONE);
				ll_time_visible.setVisibility(View.VISIBLE);
				
				if(datetimeitem.getDay()!=null && datetimeitem.getDay().length()>0){
            		tv_day.setVisibility(View.VISIBLE);
            		tv_day.setText(datetimeitem.getDay());
            	}else{
            		tv_day.setVisibility(View.GONE);
            	}
				tv_year_mon_day.setText(datetimeitem.getYear());
				tv_hour_min.setText(datetimeitem.getList().get(postion)+":"+time);
				dialogTime.dismiss();
			}
		});
		
		showDialogLoading();
		// Fetches the booking settings; on success the work days rebuild the time picker and
		// per_recipe_price is updated.
		NetUtil.get(this, "https://www.service.example/api/common/bespeak", 100,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dismissDialogLoading();
				String json =NetUtil.unescapeUnicode(arg0.result);
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getInt("code")==Constant.RESULT_OK){
						parseJson(jsonObject.getJSONObject("data").getJSONObject("quick").getJSONObject("work_days"));
						per_recipe_price = jsonObject.getJSONObject("data").getJSONObject("quick").getString("per_recipe_price");
					}else{
						MainToast.show(PrompTwoCookActivity.this,jsonObject.getString("error"),Toast.LENGTH_SHORT);
					}
								
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissDialogLoading();
			}
		});
	}
	
	
	private void parseJson(JSONObject jsonObject){
		// Each key is a date and its value describes that day; a value that fails to read is
		// logged and skipped.
		Iterator<String> keys = jsonObject.keys();
		work_day = new ArrayList<WorkDay>();
		
		while(keys.hasNext()){
			String key = keys.next();
			try {
				String jsonItem = jsonObject.getString(key);
				WorkDay work_dayitem = new WorkDay(key);
				
				// Drops the first and last character of the value's text before parsing; for a
				// value written as "[a,b]" that leaves "a,b".
				work_dayitem.parseJson(jsonItem.substring(1, jsonItem.length()-1));
				work_day.add(work_dayitem);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//冒泡法排序
		for(int x=0;x<work_day.size()-1;x++){
			for(int y=0;y<work_day.size()-x-1;y++){
				if(ComUtil.getDateLong1(work_day.get(y).getDate())>ComUtil.getDateLong1(work_day.get(y+1).getDate())){
					WorkDay middleObj =work_day.get(y);
					work_day.set(y, work_day.get(y+1));
					work_day.set(y+1,middleObj);
				}
			}
		}
		
		// Replaces the default picker, so later taps on ll_time show only the server's working
		// days.
		dialogTime = new DialogServiceDateHours(this).showDateHours(PrompTwoCookActivity.this, new DialogServiceDateHours.CallBack() {
			@Override
			public void btnOk(WorkDay workDay,int postion, String time) {
				// Unlike the default picker, the date string is stored as-is without reformatting,
				// for example "<date> 10:30".
				String date =workDay.getDate()+" "+workDay.getHh()[postion]+":"+time;
            	detailTimeFormat = date;
            	
            	ll_time_gone.setVisibility(View.GONE);
				ll_time_visible.setVisibility(View.VISIBLE);
            	
            	// CookAction supplies the extra day label shown beside the date; an empty result
            	// hides that label.
            	String timeDay = cookAction.getTimeDay(workDay.getDate());
            	if(timeDay!=null && timeDay.length()>0){
            		tv_day.setVisibility(View.VISIBLE);
            		tv_day.setText(timeDay);
            	}else{
            		tv_day.setVisibility(View.GONE);
            	}
				tv_year_mon_day.setText(workDay.getDate());
				tv_hour_min.setText(workDay.getHh()[postion]+":"+time);
				dialogTime.dismiss();
			}
		}, work_day);
		
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN. The event is always passed on afterwards, so taps still
        // reach their targets.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev))
            {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
	
	private boolean isShouldHideInput(View v, MotionEvent event)
    {
        // Only an EditText with focus can trigger hiding; any other focused view, or none, returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // Compares the touch with the view's box in window coordinates. For a box at left 20,
            // top 300, 200 wide and 80 tall, a touch at (100,350) keeps the keyboard and one at
            // (100,400) hides it. Touches exactly on an edge count as outside.
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
            else
            {
                return true;
            }
        }
        return false;
    }
	
	//隐藏软键盘
	private void hideSoftInput(IBinder token){
		// A null token means no window to act on, so nothing changes.
		if (token != null){
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			// Shows the placeholder again only if the memo is blank after trimming; clearing focus
			// lets the focus listener hide it again on the next tap.
			if(et_desc.getText().toString().trim().length()==0){
				tv_desc.setVisibility(View.VISIBLE);
			}
			et_desc.clearFocus();
		}
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent so session time is tracked.
		MobclickAgent.onResume(this);//友盟;
		// Picks up an address saved on another screen while this one was in the background.
		if(isNoAddress){
			initAddress();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟;
	}
}
