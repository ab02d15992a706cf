/*
 * Shows the payment-password management screen with rows for retrieving and changing the password,
 * no-password payment, and WeChat no-password payment. onCreate first shows or hides the two
 * no-password rows from flags cached in SharedPreferences, so the screen looks right before any
 * network reply. Each onStart then sends a PayPassRequest. On success, refreshView updates the
 * rows and writes the new flags back, and the next onCreate starts from those values. Clicks open
 * the matching activities. Only the WeChat screen is opened for a result.
 */
package com.meituan.android.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.cashier.model.SharedPreferenceUtils;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.paypassword.modifypassword.ModifyPasswordActivity;
import com.meituan.android.paycommon.lib.paypassword.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.SystemInfoUtils;
import com.meituan.android.paycommon.lib.wxpay.WechatPayNoPasswordActivity;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNoPassPay;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.paywithoutpassword.ConfirmPswActivity;
import com.meituan.android.wallet.paywithoutpassword.PayPassRequest;
import com.meituan.android.wallet.paywithoutpassword.PayPassResponse;

public class PayManagerActivity extends PayBaseActivity implements View.OnClickListener, IRequestCallback {
    /**
     * Tag passed to exe in onStart and matched in onRequestSucc, which sends the reply to
     * refreshView.
     */
    public static final int TAG_PAY_WITHOUT_PSW = 0;

    /**
     * Preference key for the cached flag of the plain no-password row. refreshView writes it and
     * onCreate reads it.
     */
    private static final String IF_SHOW_NO_PSW_INDEX = "IfShowNoPassIndex";

    private SharedPreferences sharedPreferences;

    /**
     * Preference keys for the cached WeChat row flag and its tip. Both are written together in
     * saveWxNoPassIndexToSharedPreferences.
     */
    private static final String WX_IF_SHOW_NO_PSW_INDEX = "WxIfShowNoPassIndex";

    private static final String WX_IF_SHOW_NO_PSW_INDEX_TIP = "WxIfShowNoPassIndexTip";

    /**
     * Request code used when the WeChat no-password screen is opened for a result.
     */
    private static final int REQ_WX_NO_PSW_ATY = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet__password_index);
        getSupportActionBar().setTitle(R.string.wallet__user_admin_pay_password);
        findViewById(R.id.retrieve_password).setOnClickListener(this);
        findViewById(R.id.modify_password).setOnClickListener(this);
        sharedPreferences = SharedPreferenceUtils.getDataSharedPreferences(this);
        // The default is false, so on a first launch with nothing cached the row and its divider
        // stay hidden until the server reply arrives.
        if (sharedPreferences.getBoolean(IF_SHOW_NO_PSW_INDEX, false)) {
            findViewById(R.id.pay_without_password).setVisibility(View.VISIBLE);
            findViewById(R.id.wallet__no_pass_pay_up_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pay_without_password).setVisibility(View.GONE);
            findViewById(R.id.wallet__no_pass_pay_up_divider).setVisibility(View.GONE);
        }
        WxNoPassPay wxNoPassPay = new WxNoPassPay();
        wxNoPassPay.setShow(sharedPreferences.getBoolean(WX_IF_SHOW_NO_PSW_INDEX, false));
        // The cached tip defaults to "", and refreshWxNopassView hides the WeChat row when the tip
        // is empty. So the row stays hidden until a reply with a tip has been saved.
        wxNoPassPay.setTip(sharedPreferences.getString(WX_IF_SHOW_NO_PSW_INDEX_TIP, ""));
        refreshWxNopassView(wxNoPassPay);
        findViewById(R.id.pay_without_password).setOnClickListener(this);
        findViewById(R.id.wechat_pay_without_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retrieve_password) {
            startActivity(new Intent(this, RetrievePasswordActivity.class));
        } else if (v.getId() == R.id.modify_password) {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        } else if (v.getId() == R.id.pay_without_password) {
            startActivity(new Intent(this, ConfirmPswActivity.class));
        } else if (v.getId() == R.id.wechat_pay_without_password) {
            startActivityForResult(new Intent(this, WechatPayNoPasswordActivity.class), REQ_WX_NO_PSW_ATY);
        }
    }

    @Override
    public void onRequestSucc(int tag, Object response) {
        // Only TAG_PAY_WITHOUT_PSW is handled. Any other tag is ignored.
        switch (tag) {
            case TAG_PAY_WITHOUT_PSW:
                PayPassResponse result = (PayPassResponse) response;
                refreshView(result);
                break;
        }
    }

    @Override
    public void onRequestException(int tag, Exception ex) {
        // Every failed request is passed to ExceptionUtils together with WalletActivity, whatever
        // its tag.
        ExceptionUtils.handleException(this, ex, WalletActivity.class);
    }

    @Override public void onRequestFinal(int tag) {
    }

    @Override public void onRequestStart(int tag) {
    }

    /**
     * Applies a PayPassResponse. The plain no-password row is shown only when getNoPassPay is
     * non-null and ifShow is true. Its description is replaced only when the tip is non-empty;
     * otherwise the text from the layout stays. In both branches the shown state is saved to the
     * cache. The WeChat part runs only when getWxNoPassPay is non-null. A null leaves both the
     * WeChat views and their cache as they were.
     */
    public void refreshView(PayPassResponse response) {
        if (response.getNoPassPay() != null && response.getNoPassPay().ifShow()) {
            findViewById(R.id.pay_without_password).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(response.getNoPassPay().getTip())) {
                ((TextView) findViewById(R.id.pay_without_password_desc)).setText(response.getNoPassPay().getTip());
            }
            findViewById(R.id.wallet__no_pass_pay_up_divider).setVisibility(View.VISIBLE);
            saveNoPassIndexToSharedPreferences(response.getNoPassPay().ifShow());
        } else {
            findViewById(R.id.pay_without_password).setVisibility(View.GONE);
            findViewById(R.id.wallet__no_pass_pay_up_divider).setVisibility(View.GONE);
            saveNoPassIndexToSharedPreferences(false);
        }
        WxNoPassPay wxNoPassPay = response.getWxNoPassPay();
        if (wxNoPassPay != null) {
            refreshWxNopassView(wxNoPassPay);
            saveWxNoPassIndexToSharedPreferences(wxNoPassPay);
        }
    }

    /**
     * 刷新微信免密支付view
     */
    private void refreshWxNopassView(WxNoPassPay wxNoPassPay) {
        // The WeChat row needs both the show flag and a non-empty tip. For example, show=true with
        // tip "" hides the row, its dividers and its title.
        if (wxNoPassPay.ifShow() && !TextUtils.isEmpty(wxNoPassPay.getTip())) {
            findViewById(R.id.wechat_pay_without_password).setVisibility(View.VISIBLE);
            findViewById(R.id.wallet__wechat_no_pass_pay_up_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.wallet__wechat_no_pass_pay_down_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.wallet__wechat_pay_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.wallet_wxnopass_tips)).setText(wxNoPassPay.getTip());
        } else {
            findViewById(R.id.wechat_pay_without_password).setVisibility(View.GONE);
            findViewById(R.id.wallet__wechat_pay_title).setVisibility(View.GONE);
            findViewById(R.id.wallet__wechat_no_pass_pay_up_divider).setVisibility(View.GONE);
            findViewById(R.id.wallet__wechat_no_pass_pay_down_divider).setVisibility(View.GONE);
        }
    }

    /**
     * 将是否展示免密支付入口数据存入shared preferences
     */
    private void saveNoPassIndexToSharedPreferences(boolean ifShowNoPswIndex) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IF_SHOW_NO_PSW_INDEX, ifShowNoPswIndex);
        // apply saves the value in memory at once and writes it to disk in the background, without
        // blocking the UI thread.
        editor.apply();
    }

    /**
     * 将是否展示微信免密支付入口数据存入shared preferences
     */
    private void saveWxNoPassIndexToSharedPreferences(WxNoPassPay wxNoPassPay) {
        // Guards against null, so a missing WeChat block never clears the cached values.
        if (wxNoPassPay != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(WX_IF_SHOW_NO_PSW_INDEX, wxNoPassPay.ifShow());
            editor.putString(WX_IF_SHOW_NO_PSW_INDEX_TIP, wxNoPassPay.getTip());
            editor.apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from any screen opened here sends a fresh request
        // and updates the rows and the cache. The device IMSI from SystemInfoUtils is passed to
        // the request.
        new PayPassRequest(SystemInfoUtils.getIMSI(this)).exe(this, TAG_PAY_WITHOUT_PSW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch compares resultCode, not requestCode, with 1111. When it matches,
        // ExceptionUtils.exitSDK is called with WalletActivity.
        if (resultCode == REQ_WX_NO_PSW_ATY) {
            ExceptionUtils.exitSDK(this, WalletActivity.class);
        }
    }

}
