/*
 * Shows one saved address from the launching intent and offers three actions: close, edit, or make
 * it the default. Edit starts UpdateAddressActivity for a result, passing the same address and
 * position. A RESULT_OK reply triggers updateAddress, which refetches the record by id, replaces
 * the address field and redraws it through setData. Set-default posts the id; on a server success
 * it sets both AppShareData refresh flags and closes. One CusProSmallBgDialog serves both
 * requests: each request shows it in onStart and hides it in onSuccess and onFailure.
 */
package com.example.idachuappone.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.person.entity.Addresses;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的地址管理二级页面，选择地址
 */

public class SelectAddressActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tv_name, tv_phone, tv_address_xiaoqu, tv_address_dizi;
    private Button btn_back, btn_index, btn_set_default;
    /**
     * The record on screen. After an edit it is replaced by the refetched copy, so later edits and
     * set-default calls use current data and the same id.
     */
    private Addresses address;
    /**
     * Single progress dialog reused by both network calls; its message is changed before each
     * show.
     */
    private CusProSmallBgDialog dialog;
    private int position;// 0为默认地址，不可设置为默认

    /**
     * Request code matched in onActivityResult to recognise the edit screen's reply.
     */
    private int updateRequest = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        dialog = new CusProSmallBgDialog(this);
        // Both extras are required. The caller must put an Addresses under "address" and an int
        // under "position"; a missing bundle fails here, and a missing "position" reads as 0,
        // which hides the set-default button.
        address = (Addresses) getIntent().getExtras().getSerializable("address");
        position = getIntent().getExtras().getInt("position");
        // initView must run before setData, since setData writes to the TextViews that initView
        // looks up.
        initView();
        setData(address);
    }

    /**
     * Fills the four text views from one record; called at start with the intent's address and
     * again after a successful refetch.
     */
    private void setData(Addresses addresses) {
        tv_name.setText(addresses.getName());
        tv_phone.setText(addresses.getPhone());
        tv_address_xiaoqu.setText(addresses.getCommunity());
        tv_address_dizi.setText(addresses.getDoor_number());
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address_xiaoqu = (TextView) findViewById(R.id.tv_address_xiaoqu);
        tv_address_dizi = (TextView) findViewById(R.id.tv_address_dizi);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_index = (Button) findViewById(R.id.btn_index);
        btn_index.setOnClickListener(this);
        btn_set_default = (Button) findViewById(R.id.btn_set_default);
        btn_set_default.setOnClickListener(this);
        // GONE rather than INVISIBLE, so on the default address the button also takes no layout
        // space.
        if (position == 0) {
            btn_set_default.setVisibility(View.GONE);
        } else {
            btn_set_default.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.btn_back:
                finish();
                break;
            // 编辑
            case R.id.btn_index:
                Intent intent = new Intent(SelectAddressActivity.this,
                        UpdateAddressActivity.class);
                Bundle bundle = new Bundle();
                // The same position is passed on so the edit screen can flag in its reply that the
                // default address was changed.
                bundle.putSerializable("address", address);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                // The reply arrives in onActivityResult under updateRequest (255).
                startActivityForResult(intent, updateRequest);
                break;
            // 设为默认地址
            case R.id.btn_set_default:
                Map<String, String> params = new HashMap<String, String>();
                // Only the record id is sent as the form parameter.
                params.put("id", address.getId());
                NetUtil.post(this, "https://www.homecook.example/api/user/address/default", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                dialog.setMsg("设置默认服务地址中...");
                                dialog.show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                dialog.dismiss();
                                try {
                                    // Any code but 10000 shows the server's "error" text and keeps
                                    // this screen open.
                                    JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
                                    if (jsonObject.getInt("code") != Constant.RESULT_OK) {
                                        MainToast.show(SelectAddressActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                } catch (Exception e) {
                                    // Covers unparsable JSON and a missing "code" or "error" key;
                                    // each shows the generic network-failure text and, like a
                                    // server error, keeps the screen open.
                                    e.printStackTrace();
                                    MainToast.show(SelectAddressActivity.this,
                                            getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
                                    return;
                                }
                                MainToast.show(SelectAddressActivity.this, "默认地址设置成功", Toast.LENGTH_SHORT);
                                // Both refresh flags are raised only on success; this class sets
                                // them to true but never reads or clears them.
                                AppShareData.isRefreshAddress = true;
                                AppShareData.isRefreshAddressChoose = true;
                                finish();

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                dialog.dismiss();
                                MainToast.show(SelectAddressActivity.this,
                                        getResources().getString(R.string.netFail),
                                        Toast.LENGTH_SHORT);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. A cancelled or backed-out edit leaves the shown data as it was.
        if (requestCode == updateRequest && resultCode == RESULT_OK) {
            // The flags are set before the refetch starts, so they stay true even if that request
            // fails.
            AppShareData.isRefreshAddress = true;
            AppShareData.isRefreshAddressChoose = true;
            updateAddress();
        }
    }

    private void updateAddress() {
        // The URL is built from the current address id, which the edit screen keeps unchanged when
        // it saves.
        NetUtil.get(this, "https://www.homecook.example/api/user/address/info/" + address.getId(), 100,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.setMsg("加载中...");
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        String json = NetUtil.unescapeUnicode(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // On success the fresh record replaces the field before setData, so a
                            // later edit or set-default uses it.
                            if (jsonObject.getInt("code") == Constant.RESULT_OK) {
                                Addresses add = new Addresses();
                                add.parseJson(jsonObject.getJSONObject("data"));
                                address = add;
                                setData(add);
                            } else {
                                MainToast
                                        .show(SelectAddressActivity.this, jsonObject
                                                .getString("error"),
                                                Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged: no toast is shown, and the old data
                            // stays on screen.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        MainToast.show(SelectAddressActivity.this,
                                getResources().getString(R.string.netFail),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause for analytics session reporting.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
