/*
 * Feedback form: counts typed characters against MAX, checks the content and the network, then
 * posts content and contact to the feedback endpoint. The submit button is disabled while the
 * request runs and enabled again on either outcome; a reply with the OK code shows thanks and
 * closes the screen.
 */
package com.example.idachuappone.person.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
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

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shown as the denominator of the counter, e.g. 37/200.
	 */
	private static final int MAX = 200;
	private EditText et_content, et_text;
	private TextView tv_num;
	private Button btn_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		btn_index = (Button) findViewById(R.id.btn_index);
		btn_index.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_text = (EditText) findViewById(R.id.et_text);
		// The contact field starts with the login phone and is sent as typed, even when empty.
		et_text.setText(PrefUtil.getInstance(this).getLoginPhone());
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Counts the raw length, spaces included, while submission trims the text.
				tv_num.setText(s.length() + "/" + MAX);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_index:
			String content = et_content.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected here.
			if (content.length() == 0) {
				MainToast.show(this, "请输入您的意见", Toast.LENGTH_SHORT);
				return;
			}
			// The network is checked before submit disables the button, so no connection never
			// leaves the form locked.
			if (!CheckUtil.checkNet(this)) {
				MainToast.show(this, getString(R.string.txt_network), Toast.LENGTH_SHORT);
				return;
			}
			submit(content, et_text.getText().toString().trim());
			break;
		}
	}

	private void submit(String content, String contact) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("contact", contact);
		// Blocks repeat taps until one of the callbacks answers.
		btn_index.setEnabled(false);
		showDialogLoading();
		NetUtil.post(this, Constant.SUBMITIDEA, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				btn_index.setEnabled(true);
				try {
					// A body that is not JSON or has no code goes to the catch and shows the
					// generic error; the form stays open for another try.
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						MainToast.show(IdeaActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT);
						finish();
					} else {
						MainToast.show(IdeaActivity.this, json.optString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MainToast.show(IdeaActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				btn_index.setEnabled(true);
				MainToast.show(IdeaActivity.this, getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});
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
