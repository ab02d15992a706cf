package com.meituan.epassport.constants;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.utils.EpassportPrint;

/**
 * What the sign-in SDK keeps for the whole process: the account parameters the host gave at
 * install, the callbacks of the flow that is running (login, sign-up, bind phone, back press,
 * forgot password), the account data the bind-phone flow works on, and the background source
 * the verification is asked for.
 */
public enum AccountGlobal {
    INSTANCE;

    public EPassportSDK.IForgotCallback mIForgotCallback;

    private AccountParams accountParams = new AccountParams();
    private EPassportSDK.ILoginCallback loginCallback;
    private EPassportSDK.ISignUpCallback signUpCallback;
    private EPassportSDK.IBindPhoneCallback bindPhoneCallback;
    private EPassportSDK.IBackPressedCallback backPressedCallback;
    private BizInfoResult bindPhoneData;
    private int verifyBgsource;

    public void initAccountParams(AccountParams params, boolean logDebug) {
        if (params != null) {
            accountParams = params;
        }
        EpassportPrint.LOG_DEBUG = logDebug;
    }

    public AccountParams getAccountParams() {
        return accountParams;
    }

    /**
     * True when the host gave a customer-service phone, so the screens offer to call it.
     */
    public boolean isServicePhone() {
        return !TextUtils.isEmpty(accountParams.getBizServicePhone());
    }

    /**
     * True in part (tenant) mode, where accounts are the merchant ERP's: any part type but 0.
     */
    public boolean isERP() {
        return accountParams.getPartType() != 0;
    }

    /**
     * The background source the host configured at install.
     */
    public int getOriginalBgSource() {
        return accountParams.getBgSource();
    }

    public int getVerifyBgsource() {
        return verifyBgsource;
    }

    public void setVerifyBgsource(int verifyBgsource) {
        this.verifyBgsource = verifyBgsource;
    }

    public EPassportSDK.ILoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void initLoginCallback(EPassportSDK.ILoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * The login flow of this activity is over: its callback is dropped.
     */
    public void resetLoginCallback(FragmentActivity activity) {
        loginCallback = null;
    }

    public EPassportSDK.ISignUpCallback getSignUpCallback() {
        return signUpCallback;
    }

    public void initSignUpCallback(EPassportSDK.ISignUpCallback callback) {
        signUpCallback = callback;
    }

    public void resetSignUpCallback(FragmentActivity activity) {
        signUpCallback = null;
    }

    public EPassportSDK.IBindPhoneCallback getBindPhoneCallback() {
        return bindPhoneCallback;
    }

    public void initBindPhoneCallback(EPassportSDK.IBindPhoneCallback callback) {
        bindPhoneCallback = callback;
    }

    public void resetBindPhoneCallback(FragmentActivity activity) {
        bindPhoneCallback = null;
    }

    public EPassportSDK.IBackPressedCallback getBackPressedCallback() {
        return backPressedCallback;
    }

    public void initBackPressedCallback(EPassportSDK.IBackPressedCallback callback) {
        backPressedCallback = callback;
    }

    public BizInfoResult getBindPhoneData() {
        return bindPhoneData;
    }

    public void setBindPhoneData(BizInfoResult bindPhoneData) {
        this.bindPhoneData = bindPhoneData;
    }
}
