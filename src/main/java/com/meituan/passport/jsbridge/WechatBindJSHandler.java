package com.meituan.passport.jsbridge;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.pojo.OAuthResult;

/**
 * The page method meituan.bindWechat: binds the WeChat account the user authorises to the signed-in
 * passport user (asking first when that WeChat account is bound to another user).
 */
public class WechatBindJSHandler extends WechatBaseJSHandler {

    @Override
    public void exec() {
        execSignedIn();
    }

    @Override
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
        bindOAuth(activity, WechatBindParamSupplier.create(result));
    }

    /** The bind's OAuth parameter: the WeChat authorisation as the sign-in screen gave it. */
    static OAuthResult bindParam(OAuthResult result) {
        return result;
    }
}
