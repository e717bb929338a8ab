/*
 * Confirms a finished order or payment and routes the user onward. Intent extras decide the texts
 * and buttons: the package flag swaps the status lines and labels the back button for orders, and
 * a missing order id turns the view-order button into a way home. The back button, the hardware
 * back key and cancelling the order detail screen all restart MainTWo rather than finish this
 * screen, adding isgoorder when the order was a package.
 */
package com.example.idachuappone.index.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.MainTWo;
import com.example.idachuappone.R;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.order.activity.MyOrderDetailTwoActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 即刻到家，支付完成界面
 */
public class HotPrompOkActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back, btn_see_order;
	private TextView tv_phone, tv_status, tv_content1, tv_content2;
	private boolean ispackage;//是否是套餐订单
	private boolean isXianShang;//是否是线上套餐
	private String orderid;
	private boolean isPrivate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_promp_ok);
		ispackage = getIntent().getBooleanExtra("ispackage", false);
		isXianShang = getIntent().getBooleanExtra("isXianShang", false);
		orderid = getIntent().getStringExtra("orderid");
		isPrivate = getIntent().getBooleanExtra("isPrivate", false);
		initView();
	}

	private void initView() {
		btn_see_order = (Button) findViewById(R.id.btn_see_order);
		btn_see_order.setOnClickListener(this);
		if (orderid==null) {
			btn_see_order.setText("返回首页");
		}else{
			btn_see_order.setText("查看订单");
		}
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		// For non-package orders the status texts are left as the layout defines them; the two
		// package branches differ only in the status line.
		if (ispackage) {
			btn_back.setText("订单");
			if (isXianShang) {
				tv_status.setText("订单支付成功");
				tv_content1.setText("客服专员稍后会联系您，请留意");
				tv_content2.setText("若20:00之后下单，客服第二天9:00后联系您");
			} else {
				tv_status.setText("订单提交成功");
				tv_content1.setText("客服专员稍后会联系您，请留意");
				tv_content2.setText("若20:00之后下单，客服第二天9:00后联系您");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (ispackage) {
				Intent intent =new Intent(this, MainTWo.class);
				intent.putExtra("isgoorder", true);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, MainTWo.class));
			}
			break;
		case R.id.btn_see_order:
			if (orderid==null) {
				startActivity(new Intent(this, MainTWo.class));
				return;
			}
			Intent intent = new Intent(this, MyOrderDetailTwoActivity.class);
			intent.putExtra("id", orderid);
			intent.putExtra("isPrivate", isPrivate);
			// Request code 111 lets onActivityResult spot a cancel from the order detail screen
			// and route to MainTWo.
			startActivityForResult(intent, 111);
			break;
		case R.id.tv_phone:
			IDialog iDialog = new IDialog();
			Dialog phoneDialog = iDialog.showPhone(this);
			phoneDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CANCELED from the detail screen leaves this page; any other result keeps the
		// user here.
		if (requestCode == 111 && resultCode == Activity.RESULT_CANCELED) {
			if (ispackage) {
				Intent intent =new Intent(this, MainTWo.class);
				intent.putExtra("isgoorder", true);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, MainTWo.class));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always routes to MainTWo instead of finishing; other keys go to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ispackage) {
				Intent intent =new Intent(this, MainTWo.class);
				intent.putExtra("isgoorder", true);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, MainTWo.class));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
}
