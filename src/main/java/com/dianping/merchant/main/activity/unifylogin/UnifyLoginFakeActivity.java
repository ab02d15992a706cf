/*
 * Runs as a brief step after EPassport login. onCreate reads the SDK token and sends two MAPI
 * posts with it as edper, one to log in and one to record the success. Responses are matched by
 * request identity. The login result goes into account history and the account service, and the
 * user is then sent to the forwarded intent or the launch page. A failed login shows the server
 * message or a fixed retry text and finishes.
 */
package com.dianping.merchant.main.activity.unifylogin;

import android.content.Intent;
import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.util.TextUtils;
import com.dianping.utils.AccountHistory;
import com.dianping.utils.AppNavigator;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;

/**
 * Exchanges the EPassport token for a merchant account login, then moves on to the next page.
 */
public class UnifyLoginFakeActivity extends MerchantActivity {

    private String token;
    /**
     * Both request fields are set when sent and nulled on finish or failure, and callbacks are
     * matched against them by reference.
     */
    private MApiRequestSpec getUserInfoReq;
    private MApiRequestSpec recordTokenReq;
    private DPObject dpLoginResult;
    private Intent mExtraIntent;

    static {
        b.a("f89a0025bba1e6d0782fb840e257128f");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        token = EPassportSDK.getInstance().getToken(this);
        hideTitleBar();

        getUserInfo();
        recordToken();
        Intent intent = getIntent();
        // loginSuccess reads this field, so it has to be set before the login response is handled.
        mExtraIntent = intent != null ? (Intent) intent.getParcelableExtra("intent") : null;
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    private void getUserInfo() {
        getUserInfoReq = mapiPost("https://apie.example/mapi/loginbyedper.mp", this, "edper", token);
        mapiService().exec(getUserInfoReq, this);
    }

    private void recordToken() {
        recordTokenReq = mapiPost("https://apie.example/mapi/recordloginsuccess.mp", this, "edper", token);
        mapiService().exec(recordTokenReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == recordTokenReq) {
            recordTokenReq = null;
        } else if (request == getUserInfoReq) {
            getUserInfoReq = null;
            dpLoginResult = (DPObject) response.getResult();
            if (dpLoginResult != null) {
                // The integer ShopAccountId is stored as text, so 12345 becomes "12345".
                AccountHistory.getInstance(this).addHistory(this, dpLoginResult.getInt("ShopAccountId") + "");
            }
            // A null result still reaches loginSuccess, which then neither saves nor navigates.
            loginSuccess(dpLoginResult);
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // A failed record request is dropped quietly; only a failed login is reported to the user.
        if (request == recordTokenReq) {
            recordTokenReq = null;
        } else if (request == getUserInfoReq) {
            dismissDialog();
            getUserInfoReq = null;
            showShortToast(TextUtils.isEmpty((CharSequence) response.getMsg().content()) ? "登录失败，请重试" : response.getMsg().content());
            finish();
        }
    }

    private void loginSuccess(DPObject dpObj) {
        if(dpObj!= null){
            // commit writes synchronously, so loginfrom is stored before the account update and
            // navigation.
            preferences().edit().putString("loginfrom","unify").commit();
            accountService().update(dpObj);
            if (mExtraIntent != null) {
                AppNavigator.openUnifyLoginWithIntent(this, mExtraIntent);
            } else {
                AppNavigator.openLaunchPage(this);
            }
        }
    }

    @Override
    protected int activityTheme() {
        return R.style.Theme_CNB_NoTitle;
    }

}
