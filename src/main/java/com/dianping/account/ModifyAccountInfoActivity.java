/*
 * Shows the logged-in account's shop name, account name, phone and display name, and opens
 * EPassportSDK flows to edit each of them. onCreate fills the screen from the cached profile, then
 * posts the token to the loginbyedper endpoint; the response updates accountService and redraws
 * the screen. Starting any edit sets updateAcount. After that, every onResume fetches the profile
 * again, and canBack reports RESULT_OK to the caller.
 */
package com.dianping.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.utils.AccountStore;

public class ModifyAccountInfoActivity extends MerchantActivity implements View.OnClickListener {
    /**
     * Non-null only while a profile request is pending. Callbacks compare against it to ignore
     * stale requests, and cancel uses it to abort.
     */
    private MApiRequestSpec loginbyedperReq;
    private TextView nameText;
    private TextView phoneNoText;
    private TextView shopNameText;
    private TextView userNameText;
    /**
     * Only ever set to true, so once an edit starts, every later resume triggers a refetch.
     */
    private boolean updateAcount = false;

    static {
        PaladinResources.register("6a8c606284cbc3ec4c74ddb464a9fe81");
    }

    private void initView() {
        this.userNameText = (TextView) findViewById(R.id.username);
        this.shopNameText = (TextView) findViewById(R.id.shopname);
        this.phoneNoText = (TextView) findViewById(R.id.phoneno);
        this.nameText = (TextView) findViewById(R.id.name);
        findViewById(R.id.accountname_item).setOnClickListener(this);
        findViewById(R.id.pwd_item).setOnClickListener(this);
        findViewById(R.id.phoneno_item).setOnClickListener(this);
        this.nameText.setOnClickListener(this);
    }

    private void showAccountInfo() {
        this.shopNameText.setText(accountService().profile().getString("ShopName"));
        this.userNameText.setText(accountService().profile().getString("AccountName"));
        String phoneNo = accountService().profile().getString("PhoneNo");
        // A null phone shows an empty string. Otherwise country code 86 and phone 5551234 display
        // as "(86)5551234".
        this.phoneNoText.setText(phoneNo == null ? "" : "(" + accountService().countryCode() + ")" + phoneNo);
        // The display name is read from AccountStore, not from the profile object.
        this.nameText.setText(AccountStore.getAccountName(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other result leaves the shown data unchanged.
        if (resultCode == RESULT_OK) {
            // The profile may already hold the edited values, so it is redrawn before the next
            // network refresh arrives.
            showAccountInfo();
            this.updateAcount = true;
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.accountname_item) {
            // The flag is set as soon as a flow is launched, whether or not the user completes it.
            EPassportSDK.getInstance().startModifyAccountActivity(this);
            this.updateAcount = true;
        } else if (view.getId() == R.id.pwd_item) {
            EPassportSDK.getInstance().modifyPassword(this);
            this.updateAcount = true;
        } else if (view.getId() == R.id.phoneno_item) {
            EPassportSDK.getInstance().bindPhone(this);
            this.updateAcount = true;
        } else if (view.getId() == R.id.name) {
            // The -1 is passed through unchanged to the SDK.
            EPassportSDK.getInstance().startModifyNameActivity(this, -1);
            this.updateAcount = true;
        }
    }

    @Override
    public boolean canBack() {
        // The caller gets RESULT_OK only when some edit was started on this screen.
        if (this.updateAcount) {
            setResult(RESULT_OK);
        }
        return super.canBack();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views must be bound before showAccountInfo writes to them. Showing the cached profile
        // first keeps the screen filled while the request is pending.
        initView();
        showAccountInfo();
        requestAccountInfo();
    }

    @Override
    public void onProgressDialogCancel() {
        // Does nothing when no request is pending. Clearing the field after aborting makes any
        // late callback fail the identity check.
        if (this.loginbyedperReq != null) {
            mapiService().abort(this.loginbyedperReq, this, true);
            this.loginbyedperReq = null;
            showAccountInfo();
        }
    }

    void requestAccountInfo() {
        // The token is sent as the "edper" parameter. Replacing the field means a callback from an
        // earlier, unaborted request is ignored.
        this.loginbyedperReq = mapiPost("https://api.merchant.example/mapi/loginbyedper.mp", this, "edper", accountService().token());
        mapiService().exec(this.loginbyedperReq, this);
        // Dismissed on finish or failure; the dialog cancel goes through onProgressDialogCancel.
        showProgressDialog("正在加载数据...");
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == this.loginbyedperReq) {
            dismissDialog();
            // On failure the shown data stays as it was.
            this.loginbyedperReq = null;
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == this.loginbyedperReq) {
            dismissDialog();
            this.loginbyedperReq = null;
            // The result is stored in accountService before redrawing, because showAccountInfo
            // reads from the service's profile.
            accountService().update((DPObject) mApiResponse.getResult());
            showAccountInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateAcount starts false, so the first resume after onCreate does not send a second
        // request.
        if (this.updateAcount) {
            requestAccountInfo();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.modify_account_info_activity));
    }
}
