/*
 * Edits an existing address: the fields start from the "address" extra, and the community can be
 * replaced by a pick from AddressSearchListActivity. Saving sends a rebuilt Addresses through
 * AddressMethod.updateAddress, but only once all four text fields are non-blank. The server reply
 * is parsed in the SetAddress callback. On a RESULT_OK code the screen returns RESULT_OK to its
 * caller, adding an "isupdateposition" flag when position is 0, and closes; other outcomes show a
 * toast or nothing and keep the screen open.
 */
package com.example.idachuappone.person.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.person.method.AddressMethod;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址管理--修改地址
 */

public class UpdateAddressActivity extends BaseActivity implements
        View.OnClickListener {

    private Button btn_index, btn_back;
    private EditText et_address_dizi, et_name, et_phone;
    /**
     * Filled once in initData and sent back unchanged on save.
     */
    private String area;
    private TextView et_address_xiaoqu;
    private Addresses addresses;
    private CusProSmallBgDialog cusProDialog;
    private String addressDingweiname;
    private int position;// 0为默认地址，不可设置为默认

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_update_address);
        cusProDialog = new CusProSmallBgDialog(this);
        // Cancelling the dialog, for example with the back key, only dismisses it; the screen
        // stays open.
        cusProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cusProDialog.dismiss();
            }
        });
        // Expects the same two extras SelectAddressActivity sends; a missing bundle fails here.
        addresses = (Addresses) getIntent().getExtras().getSerializable("address");
        position = getIntent().getExtras().getInt("position");
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("修改地址");
        btn_index = (Button) findViewById(R.id.btn_index);
        btn_index.setOnClickListener(this);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        et_address_xiaoqu = (TextView) findViewById(R.id.et_address_xiaoqu);
        et_address_xiaoqu.setOnClickListener(this);

        et_address_dizi = (EditText) findViewById(R.id.et_address_dizi);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Runs after every view lookup, because it writes into those views.
        initData();
    }

    private void initData() {
        area = addresses.getArea();// 本页不改区域，沿用原地址的区域
        et_address_xiaoqu.setText(addresses.getCommunity());
        et_address_dizi.setText(addresses.getDoor_number());
        et_name.setText(addresses.getName());
        et_phone.setText(addresses.getPhone());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.btn_back:
                finish();
                break;
            // 保存
            case R.id.btn_index:
                // Checks run in screen order and stop at the first blank field. For example, an
                // empty community plus an empty name shows only the community message.
                if (et_address_xiaoqu.getText().toString().trim().length() == 0) {
                    MainToast.show(this, "请选择小区地址", Toast.LENGTH_SHORT);
                    return;
                }
                if (et_address_dizi.getText().toString().trim().length() == 0) {
                    MainToast.show(this, "请补充详情地址", Toast.LENGTH_SHORT);
                    return;
                }
                if (et_name.getText().toString().trim().length() == 0) {
                    MainToast.show(this, "请填写姓名", Toast.LENGTH_SHORT);
                    return;
                }
                if (et_phone.getText().toString().trim().length() == 0) {
                    MainToast.show(this, "请填写手机号码", Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is shown before the call and handed to AddressMethod along with the
                // request.
                cusProDialog.setMsg("修改地址中...");
                cusProDialog.show();

                // Keeps the original id, reuses the stored area and leaves the other string slots
                // empty. Validation trimmed the input only for its check, so the text sent here is
                // untrimmed.
                Addresses address = new Addresses(addresses.getId(), "",
                        et_name.getText().toString(), et_phone.getText().toString(),
                        area, et_address_xiaoqu.getText().toString(), et_address_dizi
                        .getText().toString(), "", "");
                AddressMethod.updateAddress(this, address, cusProDialog,
                        new AddressMethod.SetAddress() {

                            @Override
                            public void onSuccess(String json) {
                                String jsons = NetUtil.unescapeUnicode(json);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsons);
                                    if (jsonObject.getInt("code") == Constant.RESULT_OK) {
                                        MainToast.show(UpdateAddressActivity.this, "地址修改成功", Toast.LENGTH_SHORT);
                                        Intent intent = new Intent();
                                        // Flags the reply when the edited record is the default
                                        // address (position 0).
                                        if (position == 0) {
                                            intent.putExtra("isupdateposition", true);
                                        }
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else if (jsonObject.getInt("code") == Constant.RESULT_ERROR) {
                                        MainToast.show(UpdateAddressActivity.this,
                                                jsonObject.getString("error"), Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    // Bad JSON or a missing key shows a no-data toast instead of
                                    // closing.
                                    e.printStackTrace();
                                    MainToast.show(UpdateAddressActivity.this, "暂无数据", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFail() {
                                MainToast.show(UpdateAddressActivity.this, getResources().getString(R.string.netFail),
                                        Toast.LENGTH_SHORT);
                            }

                        });
                break;
            // 选择小区地址
            case R.id.et_address_xiaoqu:
                Intent searchIntent = new Intent(this, AddressSearchListActivity.class);
                // Request code 555 is matched in onActivityResult, where the picked name is read
                // from the "addressname" extra.
                startActivityForResult(searchIntent, 555);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick (RESULT_OK) replaces the community text. Backing out keeps the
        // previous value.
        if (requestCode == 555 && resultCode == RESULT_OK) {
            et_address_xiaoqu.setText(data.getStringExtra("addressname"));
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
}
