package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK (vendor SDK, absent here): a sign-in through the Weibo app. No Weibo
 * sign-in service can be reached on this host, so a sign-in ends at once with an error.
 */
public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException((WbSdk.isWbInstall(activity) ? "Weibo sign-in not reachable" : "Weibo not installed")
                + " (app " + authInfo.getAppKey() + ")"));
    }

    /** No sign-in is ever left waiting for the Weibo app's answer. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
