/*
 * Screen for choosing how to recover a back-office account: by phone, by shop, or by account. Each
 * button opens the matching recovery screen for a result with request code 1. When any of them
 * returns RESULT_OK, this screen also returns RESULT_OK and finishes, so a successful recovery
 * closes the whole chain of screens.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

/**
 * 选择后台账号找回方式.
 */
public class RetrieveTypeActivity extends MerchantActivity implements View.OnClickListener {
    static {
        PaladinResources.register("6bf3a5e53435a6de9947fdd11d59641f");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.retrieve_type_activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only the result code decides whether the chain closes.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.by_phone) {
            startActivityForResult("dpmer://retrievebyphone", 1);
        } else if (v.getId() == R.id.by_shop) {
            startActivityForResult("dpmer://retrievebyshop", 1);
        } else if (v.getId() == R.id.by_account) {
            startActivityForResult("dpmer://retrievebyaccount", 1);
        }
    }

    private void initView() {
        findViewById(R.id.by_phone).setOnClickListener(this);
        findViewById(R.id.by_shop).setOnClickListener(this);
        findViewById(R.id.by_account).setOnClickListener(this);
    }

    @Override
    protected boolean needCheckLogin() {
        // Lets this screen open without a logged-in account.
        return false;
    }
}
