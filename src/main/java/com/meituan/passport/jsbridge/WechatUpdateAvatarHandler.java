/*
 * Handles a JS bridge request to refresh the user's WeChat avatar. exec first needs a JS host and
 * a logged-in user; otherwise it sends the page a "please log in" error. Only after both checks
 * pass does the base class run the WeChat OAuth flow. On OAuth success the token and openid go to
 * refreshWeixinAvatar2, and the response's string form returns to the page as userInfo. Errors
 * return through doOAuthFail as a JS error callback.
 */
package com.meituan.passport.jsbridge;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.LoginPluginChecker;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.utils.ApiProvider;

public class WechatUpdateAvatarHandler extends WechatBaseJSHandler {
    private String LOG_TAG = "WechatUpdateAvatar";

    static {
        PaladinResources.register("357d87449422ed9349be4e46fa720e2e");
    }

    @Override
    public void exec() {

        // With no host there is no page to answer, so it returns without any callback.
        if (jsHost() == null) {
            return;
        }

        UserCenter userCenter = UserCenter.getInstance(jsHost().getContext());
        if (userCenter == null || !userCenter.isLogin()) {
            // 需要登录
            if (LoginPluginChecker.isLoginPluginEnabled()) {
                // The log line is printed only when the login plugin is enabled, but the error
                // callback below is sent either way.
                System.out.println(LOG_TAG +"userCenter == null || !userCenter.isLogin()");
            }
            doOAuthFail("请登录");
            return;
        }
        super.exec();
    }

    @Override
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
        // 拿到用户信息之后执行测头像的请求
        if (activity == null || result == null) {
            // A missing activity or result ends the flow silently, with neither a success nor an
            // error callback.
            return;
        }
        ApiProvider.refreshWeixinAvatar2(new SuccessCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A null response produces no callback to the page.
                if (o == null) {
                    return;
                }
                doJsStatusCallback("userInfo", o.toString());
            }
        }, new ErrorHandler(null) {
            @Override
            protected Throwable handle(Throwable throwable) {
                if (throwable != null) {
                    // This falls back to toString when the message is empty, so the page still
                    // gets error text that names the exception class.
                    if (TextUtils.isEmpty(throwable.getMessage())) {
                        doOAuthFail(throwable.toString());
                    } else {
                        doOAuthFail(throwable.getMessage());
                    }
                }

                return null;
            }
        }, activity, result.token, result.openid);
    }

    @Override
    protected void doOAuthFail(String errorMessage) {
        // Every OAuth failure, including the not-logged-in case, reaches the page as a JS error
        // with code 0.
        jsCallbackError(0, errorMessage);
    }

    @Override
    public String getSignature() {
        return "YPGK1c7dgTpi2c1BxV6ySiXYq41F5nyRjjVqR1xyYaJ90C3jGPwSfh0oP3g9LzcRWr8PygeOTQHNAe2BBk/dIw==";
    }
}
