/*
 * Hosts the four main tabs as fragments in one container, switched by a RadioGroup. Each switch
 * hides every fragment found by tag, then shows the chosen one, creating and adding it on first
 * use. The order tab needs a stored UID; without one LoginActivity starts for a result, and
 * onActivityResult later picks the tab using now_btn, the last non-order tab. onNewIntent lets
 * other screens choose a tab through extras, and pressing Back twice within 2000 ms ends the
 * process.
 */
package com.example.idachuappone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.idachuappone.cook.CookFragTwo;
import com.example.idachuappone.index.IndexFragTwo;
import com.example.idachuappone.order.OrderFragTwo;
import com.example.idachuappone.person.PersonFragTwo;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.PrefUtil;
import com.example.idachuappone.utils.Utils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public class MainTWo extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	

	private RadioGroup rg_main;
	private RadioButton rbtn_order; 
	private RadioButton rbtn_index;
	private RadioButton rbtn_cook;
	private RadioButton rbtn_person;
	private IndexFragTwo indexFragTwo;
	private CookFragTwo cookFragTwo;
	private OrderFragTwo orderFragTwo;
	private PersonFragTwo personFragTwo;
	
	/**
	 * Request code for LoginActivity, matched only in onActivityResult.
	 */
	private int loginRequest=255;
	private boolean isgoorder;
	private boolean isgoindex;
	private boolean isgoperson;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_two);
		//初始化个推
	    PushManager.getInstance().initialize(this);
		initView();
		showIndex();
		// now_btn must be set before any order-tab login can return, because onActivityResult
		// clicks it.
		now_btn=rbtn_index;
		Log.e("aaaaaa", Utils.getScreenWidth(this)+"");
		Log.e("aaaaaa", Utils.getScreenHeight(this)+"");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The extras are handled in the order order, index, person. If several are true, each
		// click runs and the last one decides the visible tab.
		isgoorder=intent.getBooleanExtra("isgoorder", false);
		if (isgoorder) {
			AppShareData.isRefreshOrderAll = true;
			AppShareData.isRefreshOrderPay = true;
			AppShareData.isRefreshOrderComment = true;
			// The refresh flags are set before the click. performClick checks the radio button and
			// fires onCheckedChanged only if it was not already checked.
			rbtn_order.performClick();
		}
		isgoindex=intent.getBooleanExtra("isgoindex", false);
		if (isgoindex) {
			rbtn_index.performClick();
		}
		isgoperson=intent.getBooleanExtra("isgoperson", false);
		if (isgoperson) {
			rbtn_person.performClick();
		}
	}
	

    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	
	private void initView() {
		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		rg_main.setOnCheckedChangeListener(this);
		rbtn_order = (RadioButton) findViewById(R.id.rbtn_order);
		rbtn_index=(RadioButton) findViewById(R.id.rbtn_index);
		rbtn_cook=(RadioButton) findViewById(R.id.rbtn_cook);
		rbtn_person=(RadioButton) findViewById(R.id.rbtn_person);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_index:
			showIndex();
			now_btn=rbtn_index;
			break;
		case R.id.rbtn_cook:
			showCook();
			now_btn=rbtn_cook;
			break;
		case R.id.rbtn_order:
			// Without a UID the login screen opens and no fragment switches, even though the order
			// button is now checked. now_btn keeps pointing at the previous tab.
			if (PrefUtil.getInstance(MainTWo.this).getUID() == null) {
			startActivityForResult(new Intent(MainTWo.this,
					LoginActivity.class), loginRequest);
			}else{
			showOrder();}
			
			break;
			
		case R.id.rbtn_person:
			showPerson();
			now_btn=rbtn_person;
			break;
        
		default:
			break;
		}
	}
	
	private void showIndex(){
		hideFrag();
		ft = fm.beginTransaction();
		// hideFrag has just re-read the fields from fm, so a fragment is created and added only
		// when no fragment with that tag exists yet.
		if(indexFragTwo == null){
			indexFragTwo = new IndexFragTwo();
			ft.add(R.id.fl_content_main_two, indexFragTwo, "index");
		}
		ft.show(indexFragTwo);
		ft.commitAllowingStateLoss();
	}
	
	private void showCook(){
		hideFrag();
		ft = fm.beginTransaction();
		if(cookFragTwo == null){
			cookFragTwo = new CookFragTwo();
			ft.add(R.id.fl_content_main_two, cookFragTwo, "cook");
		}
		ft.show(cookFragTwo);
		ft.commitAllowingStateLoss();
	}
	
	private void showOrder() {
		hideFrag();
		ft = fm.beginTransaction();
		if (orderFragTwo == null) {
			orderFragTwo = new OrderFragTwo();
			ft.add(R.id.fl_content_main_two, orderFragTwo, "order");
		}
		ft.show(orderFragTwo);
		ft.commitAllowingStateLoss();
	}
	
	private void showPerson() {
		hideFrag();
		ft = fm.beginTransaction();
		if (personFragTwo == null) {
			personFragTwo = new PersonFragTwo();
			ft.add(R.id.fl_content_main_two, personFragTwo, "person");
		}
		ft.show(personFragTwo);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Re-reads all four fields from fm by tag, so they point at the fragments the manager actually
	 * holds rather than stale references. The hides commit in their own transaction before the
	 * caller begins the show transaction.
	 */
	private void hideFrag() {
		indexFragTwo = (IndexFragTwo) fm.findFragmentByTag("index");
		cookFragTwo = (CookFragTwo) fm.findFragmentByTag("cook");
		orderFragTwo = (OrderFragTwo) fm.findFragmentByTag("order");
		personFragTwo = (PersonFragTwo) fm.findFragmentByTag("person");
		ft = fm.beginTransaction();
		if (indexFragTwo != null) {
			ft.hide(indexFragTwo);
		}
		if (cookFragTwo != null) {
			ft.hide(cookFragTwo);
		}
		if (orderFragTwo != null) {
			ft.hide(orderFragTwo);
		}
		if (personFragTwo != null) {
			ft.hide(personFragTwo);
		}

		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Time of the last Back press that only showed the hint; 0 until the first press, so the first
	 * press always shows the hint.
	 */
	private long lastBackClickTime = 0;


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A second Back within 2000 ms exits the process. Otherwise a hint is shown and the time
	    // is stored. Back is consumed; every other key goes to the system.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {                          
	        if((System.currentTimeMillis() - lastBackClickTime) > 2000){
	        	MainToast.show(this, "再按一次退出爱大厨", Toast.LENGTH_SHORT);
	        	lastBackClickTime = System.currentTimeMillis();
	        }else{
	        	exitApp(this);
	        	AppShareData.isPersonFrag=true;
	        	System.exit(0);
	        }                                                           
	    }
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }

	private RadioButton now_btn;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 会员登录
		if (requestCode == loginRequest) {
			// After a successful login, clicking now_btn first moves the check off the order
			// button. The following order click is then a real change, and onCheckedChanged shows
			// the order tab with the new UID. On any other result, clicking now_btn puts both the
			// check and the visible fragment back on the previous tab.
			if (resultCode == Activity.RESULT_OK) {
				if (PrefUtil.getInstance(MainTWo.this).getUID() != null) {
					//刷新当前界面数据
					now_btn.performClick();
					rbtn_order.performClick();
				}
			} else {
				//跳到当前页
				now_btn.performClick();
			}
		}
	}
	
	
	
	
	
	
	
	
}
