/*
 * Shows the signed-in merchant's shop name, account name and phone number, first from the cached
 * account profile and then from a fresh profile fetched with the stored edper token. Tapping a row
 * opens the EPassport SDK flow for changing the account name, the password or the bound phone.
 * Starting any of these flows, or getting RESULT_OK back from a child screen, sets updateAcount.
 * After that, every onResume fetches the profile again, and leaving the screen returns RESULT_OK
 * to the caller. One pending request is tracked in loginbyedperReq, and only callbacks for that
 * same object are handled.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;

public class ModifyAccountInfoActivity extends MerchantActivity implements View.OnClickListener {
    private TextView userNameText;
    private TextView shopNameText;
    private TextView phoneNoText;

    /**
     * Pending profile request, or null when none is pending. Finish, failure and cancel all clear
     * it, so a late callback for an aborted request fails the identity check.
     */
    private MApiRequest loginbyedperReq;

    /**
     * Never reset once set, so every later resume fetches the profile again and canBack always
     * reports a change.
     */
    private boolean updateAcount = false;

    static {
        b.a("f33703373850af5d4df867f9b08ce81e");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before showAccountInfo writes to them. The cached values are shown
        // first so the screen is filled while the request runs.
        initView();
        showAccountInfo();
        requestAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume after onCreate, which avoids sending a second request
        // alongside the one onCreate started.
        if (updateAcount) {
            requestAccountInfo();
        }
    }

    private void initView() {
        userNameText = (TextView) findViewById(R.id.username);
        shopNameText = (TextView) findViewById(R.id.shopname);
        phoneNoText = (TextView) findViewById(R.id.phoneno);
        findViewById(R.id.accountname_item).setOnClickListener(this);
        findViewById(R.id.pwd_item).setOnClickListener(this);
        findViewById(R.id.phoneno_item).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.modify_account_info_activity));
    }

    private void showAccountInfo() {
        shopNameText.setText(accountService().profile().getString("ShopName"));
        userNameText.setText(accountService().profile().getString("AccountName"));
        String phoneNo = accountService().profile().getString("PhoneNo");
        // For example, PhoneNo "12345" with country code 86 displays "(86)12345". A null PhoneNo
        // shows an empty field instead of "(86)null".
        phoneNoText.setText(phoneNo == null ? "" : "(" + accountService().countryCode() + ")" + phoneNo);
    }

    void requestAccountInfo() {
        loginbyedperReq = mapiPost("https://apie.dianping.com/mapi/loginbyedper.mp", this, "edper", accountService().edper());
        mapiService().exec(loginbyedperReq, this);
        // Dismissed in onRequestFinish or onRequestFailed. Cancelling it goes through
        // onProgressDialogCancel.
        showProgressDialog("正在加载数据...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == loginbyedperReq) {
            dismissDialog();
            loginbyedperReq = null;
            DPObject profile = (DPObject) response.result();
            // The profile must be stored before showAccountInfo runs, because that method reads
            // only from the account service, not from the response.
            accountService().update(profile);
            showAccountInfo();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == loginbyedperReq) {
            dismissDialog();
            loginbyedperReq = null;
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (loginbyedperReq != null) {
            mapiService().abort(loginbyedperReq, this, true);
            loginbyedperReq = null;
            // Restores the cached values, since the aborted request will never update them.
            showAccountInfo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accountname_item) {
            EPassportSDK.getInstance().modifyAccount(this);
            // Set before the flow returns, so the profile is fetched again on resume even if the
            // flow reports no result.
            updateAcount = true;
        } else if (v.getId() == R.id.pwd_item) {
            EPassportSDK.getInstance().modifyPassword(this);
            updateAcount = true;
        } else if (v.getId() == R.id.phoneno_item) {
            EPassportSDK.getInstance().bindPhone(this);
            updateAcount = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child screen that returns RESULT_OK triggers a
        // redisplay and a later refetch.
        if (resultCode == RESULT_OK) {
            showAccountInfo();
            updateAcount = true;
        }
    }

    @Override
    public boolean canBack() {
        if (updateAcount) {
            // Lets the caller know the account data may have changed before the normal back
            // handling runs.
            setResult(RESULT_OK);
        }
        return super.canBack();
    }
}
