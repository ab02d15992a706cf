/*
 * Hosts the SMS verification screen: it reads the account's phone number and country code, hands
 * them to the embedded VerificationLayout, and acts as that layout's callback. When the code check
 * succeeds, it stores the time and edper in shared preferences. It then opens the next screen by
 * deep link with the incoming extras and closes itself. Failures and server messages become short
 * toasts.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.impl.VerificationImpl;
import com.dianping.merchant.t.settlement.widget.VerificationLayout;
import com.meituan.android.paladin.b;

public class VerificationActivity extends MerchantActivity implements VerificationImpl {


    VerificationLayout verificationLayout;
    private String countryCode;
    private String phoneNo;

    static {
        b.a("da234a317c867d5a497d9d65ea7449ba");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initView must come first, since init passes the found layout to setData, which wires all
        // of its buttons.
        init();
    }

    private void initView() {
        verificationLayout = (VerificationLayout) findViewById(R.id.verfication);
    }

    private void init() {
        phoneNo = accountService().profile().getString("PhoneNo");
        countryCode = accountService().countryCode();
        verificationLayout.setData(this, this, phoneNo, countryCode);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.verification_profile_activity));
        dismissDialog();
    }

    private void saveEdperDate() {
        String sp_name = getPackageName();
        SharedPreferences settings = getSharedPreferences(sp_name, MODE_PRIVATE);
        // Each value goes through its own editor and synchronous commit into a private preferences
        // file named after the package.
        settings.edit().putLong("set_settlement_time", System.currentTimeMillis()).commit();
        settings.edit().putString("set_settlement_edper", accountService().edper()).commit();
    }


    @Override
    public void verificationSuccess() {
        saveEdperDate();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changewithdrawmethod"));
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void verificationfaile(String s) {
        showShortToast(s);
    }

    @Override
    public void showMessage(String s) {
        showShortToast(s);
    }
}
