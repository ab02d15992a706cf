/*
 * Turns a login-result broadcast into an access-token request to the WeChat OAuth endpoint, and
 * reports each step to a LoginCallback. onReceive reads the result and code extras. A zero result
 * with a code starts an asynchronous fetch, and LoginResultHandler handles its reply as message
 * what 1. The handler parses the JSON reply with Gson and sends it to the token callback or the
 * error callback; message what 4 is parsed the same way into user info. setCallback must run
 * before the first broadcast arrives, because onReceive calls the callback directly.
 */
package com.meituan.epassport.libcore.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.utils.UrlFetcher;
import com.meituan.epassport.libcore.utils.WeixinConfig;

public class WXLoginReceiver extends BroadcastReceiver {

    /**
     * Each LoginResultHandler created here copies this reference, so replacing the callback later
     * does not change handlers that already exist.
     */
    private LoginCallback callback;

    static {
        PaladinResources.register("a8816566cae386e5795e11a850d18be9");
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a result extra are ignored; the -2 default is never 0, so it cannot
        // start a login.
        if (intent.hasExtra("result")) {
            int result = intent.getIntExtra("result", -2);
            String code = intent.getStringExtra("code");

            // Only result 0 (the ERR_OK value WXResultSender puts in) is acted on; any other value
            // falls to default and nothing is reported, not even a cancel.
            switch (result) {
                case 0:
                    // A success result whose code is missing or empty is treated as a
                    // cancellation, not as an error.
                    if (TextUtils.isEmpty(code)) {
                        callback.onLoginCancel();
                    } else {
                        //开始登录
                        callback.onLoginStart();
                        //获取 AccessToken
                        Handler resultHandler = new LoginResultHandler(callback);
                        // onAccessTokenRequest fires before the fetch starts; the handler above is
                        // created inside onReceive, so its replies are delivered to the looper of
                        // the thread running onReceive.
                        callback.onAccessTokenRequest();
                        // The code is exchanged with grant_type authorization_code, using the app
                        // key and secret from WeixinConfig; the trailing 1 is the same value
                        // LoginResultHandler handles as an access-token reply.
                        UrlFetcher.fetch(resultHandler,
                                String.format(
                                        "https://api.weixin.qq.com/sns" +
                                                "/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                        WeixinConfig.getWeixinKey(context.getApplicationContext()),
                                        WeixinConfig.getWeixinSecret(context.getApplicationContext()),
                                        code
                                ), 1
                        );
                    }
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Dispatches on message what, reading the JSON text from the bundle key result: 1 is an
     * access-token reply, 4 is a user-info reply, and other values are ignored.
     */
    public static class LoginResultHandler extends Handler {
        private LoginCallback callback;

        public LoginResultHandler(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Bundle bundle = msg.getData();
                    // A missing or empty body is reported with the same text as unparseable JSON,
                    // so the callback cannot tell the two cases apart.
                    if (TextUtils.isEmpty(bundle.getString("result")))
                        callback.onAccessTokenError("result is null");
                    else {
                        WXAccessToken accessToken = null;
                        // A JsonSyntaxException is swallowed and accessToken stays null, so it
                        // reaches the same error path; the JSON literal null also yields null.
                        try {
                            accessToken = new Gson().fromJson(bundle.getString("result"), WXAccessToken.class);
                        } catch (JsonSyntaxException e) {

                        }
                        // A parsed reply counts as success only when getErrcode() is 0; any other
                        // code passes getErrmsg() on as the error text.
                        if (accessToken == null)
                            callback.onAccessTokenError("result is null");
                        else if (accessToken.getErrcode() == 0) {
                            callback.onAccessToken(accessToken);
                        } else {
                            callback.onAccessTokenError(accessToken.getErrmsg());
                        }
                    }
                    break;
                }
                // Same flow as case 1, but the reply is parsed into WXUserInfo and reported
                // through the user-info callbacks.
                case 4: {
                    Bundle bundle = msg.getData();
                    if (TextUtils.isEmpty(bundle.getString("result")))
                        callback.onUserInfoError("result is null");
                    else {
                        WXUserInfo userInfo = null;
                        try {
                            userInfo = new Gson().fromJson(bundle.getString("result"), WXUserInfo.class);
                        } catch (JsonSyntaxException e) {

                        }
                        if (userInfo == null)
                            callback.onUserInfoError("result is null");
                        else if (userInfo.getErrcode() == 0) {
                            callback.onUserInfo(userInfo);
                        } else {
                            callback.onUserInfoError(userInfo.getErrmsg());
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
