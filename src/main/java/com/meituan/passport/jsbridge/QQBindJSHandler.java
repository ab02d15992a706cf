package com.meituan.passport.jsbridge;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.pojo.OAuthResult;

/**
 * The page method meituan.bindQQ: binds the QQ account the user authorises to the signed-in
 * passport user (asking first when that QQ account is bound to another user).
 */
public class QQBindJSHandler extends QQBaseJSHandler {

    @Override
    public void exec() {
        execSignedIn();
    }

    @Override
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
        bindOAuth(activity, QQBindParamSupplier.create(result));
    }

    /** The bind's OAuth parameter: the QQ authorisation as the sign-in screen gave it. */
    static OAuthResult bindParam(OAuthResult result) {
        return result;
    }
}
