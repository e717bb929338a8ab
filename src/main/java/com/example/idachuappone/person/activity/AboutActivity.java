/*
 * About screen that fills in the app version and the city service phone, offers a phone dialog and
 * a toggle for the official-account panel, and reports resume and pause to the analytics agent.
 */
package com.example.idachuappone.person.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckVersionUpdate;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：版本号、客服电话、微信公众号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private View ll_weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		((TextView) findViewById(R.id.textView1)).setText("V" + new CheckVersionUpdate().getVersion(this));
		((TextView) findViewById(R.id.tv_kefu_dianhua)).setText(AppShareData.cityPhone);
		ll_weixin = findViewById(R.id.ll_weixin);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		findViewById(R.id.rl_weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_phone:
			// A new phone dialog is built on every tap.
			new IDialog().showPhone(this).show();
			break;
		case R.id.rl_weixin:// 显示/收起公众号二维码
			// GONE rather than INVISIBLE, so the hidden panel gives its space back to the layout.
			ll_weixin.setVisibility(ll_weixin.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so the analytics agent can count time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
