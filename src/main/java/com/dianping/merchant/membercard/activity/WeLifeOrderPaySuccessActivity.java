/*
 * Payment-success screen with two modes chosen by the "flag" parameter. A value of 1 means a
 * recharge, which shows a fixed notice and the complete button; any other value shows a purchase
 * tip built from the "phone" parameter. Leaving the screen sends the
 * "com.dianping.merchant.membercard.startup.paid" broadcast.
 */
package com.dianping.merchant.membercard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.membercard.utils.ConstantUtils;
import com.dianping.widget.view.NovaButton;

public class WeLifeOrderPaySuccessActivity extends MerchantActivity implements View.OnClickListener {
    private NovaButton mCompleteButton;
    private TextView mDescTextView;

    private int flag;

    private String mPhoneNumber;
    private String mStartupPurchaseTip;
    private static final String RECHARGE_DESC_TEXT = "正在为您充值，余额到账或有延迟，敬请耐心等候。";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViews();
        // Must run before the update calls, which read flag and mPhoneNumber.
        parseIntent();

        updatePurchaseStartupDesc();
        updateLayoutIfNeed();

    }

    private void updatePurchaseStartupDesc() {
        mStartupPurchaseTip = ConstantUtils.formatPurchasedStartupTip(ConstantUtils.formatPhoneNumber(mPhoneNumber));
    }

    private void updateLayoutIfNeed() {
        mCompleteButton.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        // The tip is computed even in recharge mode but is shown only when flag is not 1.
        mDescTextView.setText(flag == 1 ? RECHARGE_DESC_TEXT : mStartupPurchaseTip);
    }

    private void parseIntent() {
        flag = getIntParam("flag", 0);
        mPhoneNumber = getStringParam("phone", "");
    }

    @Override
    protected void onSetContentView(){
        setContentView(R.layout.activity_welife_order_pay_success);
    }

    private void findViews() {
        mCompleteButton = (NovaButton)findViewById(R.id.complete_button);
        mDescTextView = (TextView)findViewById(R.id.desc_textview);
        mCompleteButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // In purchase mode, back also opens the order status screen with CLEAR_TOP, so that screen
        // is brought forward in place of returning to earlier screens.
        if (flag == 1) {
            closeChargeView();
        } else {
            closeCreateStartupOrderViewBroadcast();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://welifeorderstatus"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void closeCreateStartupOrderViewBroadcast() {
        Intent intent = new Intent("com.dianping.merchant.membercard.startup.paid");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        closeChargeView();
    }

    private void closeChargeView() {
        closeCreateStartupOrderViewBroadcast();
        //订购成功直接隐藏充值的View
        finish();
    }
}
