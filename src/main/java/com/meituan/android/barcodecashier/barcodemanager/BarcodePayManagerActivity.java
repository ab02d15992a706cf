/*
 * Shows the WeChat password-free payment setting. The tip cached in SharedPreferences appears at
 * once in onCreate, and each onResume then runs PaySettingRequest. A success updates the title,
 * the tip and the row's visibility, and caches the new tip for the next launch. Progress shows
 * from onRequestStart to onRequestFinal, and tapping the row opens WechatPayNoPasswordActivity for
 * a result.
 */
package com.meituan.android.barcodecashier.barcodemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.barcode.BarCodeActivity;
import com.meituan.android.barcodecashier.setting.PaySettingInfo;
import com.meituan.android.barcodecashier.setting.PaySettingRequest;
import com.meituan.android.barcodecashier.setting.WxNoPassPay;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.wxpay.WechatPayNoPasswordActivity;
import com.meituan.android.cashier.model.SharedPreferenceUtils;

public class BarcodePayManagerActivity extends PayBaseActivity implements IRequestCallback {
    /**
     * Both constants are 0, but one is an activity request code and the other a request callback
     * tag, so they do not collide.
     */
    private static final int REQ_WX_NO_PASS_ATY = 0;
    private static final int REQ_FOR_PAY_SETTING_INFO = 0;
    private static final String IF_WXPAY_WITHOUT_PSW_IS_OPEN = "IfWxpayWithoutPswIsOpen";

    private WxNoPassPay wxNoPassPay;
    private TextView wxNoPassPayTitle;
    private TextView wxNoPassPayTip;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode__pay_manager);
        getSupportActionBar().setTitle(R.string.barcode__pay_setting_title);
        sharedPreferences = SharedPreferenceUtils.getDataSharedPreferences(this);
        wxNoPassPayTitle = (TextView) findViewById(R.id.barcode_wxnopass_title);
        wxNoPassPayTip = (TextView) findViewById(R.id.barcode_wxnopass_tips);
        // Empty until a setting response has been cached once.
        wxNoPassPayTip.setText(sharedPreferences.getString(IF_WXPAY_WITHOUT_PSW_IS_OPEN, ""));
        findViewById(R.id.wechat_pay_without_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BarcodePayManagerActivity.this, WechatPayNoPasswordActivity.class), REQ_WX_NO_PASS_ATY);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also picks up changes made in WechatPayNoPasswordActivity
        // after it returns.
        refreshPayManagerInfo();
    }

    @Override
    public void onRequestSucc(int tag, Object obj) {
        if (tag == REQ_FOR_PAY_SETTING_INFO) {
            // The cast assumes the tag-0 request delivers a PaySettingInfo; any other type throws
            // ClassCastException.
            PaySettingInfo paySettingInfo = (PaySettingInfo) obj;
            wxNoPassPay = paySettingInfo.getWxNoPassPay();
            if (null != wxNoPassPay) {
                // An empty title or tip keeps the text already shown, which comes from the layout
                // or the cache.
                if(!TextUtils.isEmpty(wxNoPassPay.getTitle())){
                    wxNoPassPayTitle.setText(wxNoPassPay.getTitle());
                }
                if(!TextUtils.isEmpty(wxNoPassPay.getTip())) {
                    wxNoPassPayTip.setText(wxNoPassPay.getTip());
                }
                if (wxNoPassPay.isIfShow()) {
                    findViewById(R.id.wechat_pay_without_password).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.wechat_pay_without_password).setVisibility(View.GONE);
                }
                // Stores the tip as received from the server, not the text on screen.
                savePayManagerInfo();
            }
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {

    }

    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();
    }

    private void refreshPayManagerInfo() {
        new PaySettingRequest().exe(this, REQ_FOR_PAY_SETTING_INFO);
    }

    private void savePayManagerInfo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(IF_WXPAY_WITHOUT_PSW_IS_OPEN, wxNoPassPay.getTip());
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1111 leaves the SDK back to BarCodeActivity. The result of the
        // REQ_WX_NO_PASS_ATY launch is not handled here; onResume refreshes instead.
        if(requestCode == 1111){
            ExceptionUtils.exitSDK(this, BarCodeActivity.class);
        }
    }
}
