/*
 * Sends the OAuth bind request again with confirm set to "1", after the user has agreed in the
 * bind dialog. It does nothing unless an activity is set and a user is logged in. It then builds
 * the bind parameters from the user's token and the stored OAuth result and runs them through a
 * RequestChain. Unlike OAuthBindService, its resume chain holds only ResumeParams, so a repeated
 * confirm-needed error does not open the dialog again.
 */
package com.meituan.passport.jsbridge.service;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.Paladin;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.ResumeParams;
import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.service.BaseLoginService;
import com.meituan.passport.utils.ApiProvider;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class OAuthBindConfirmService extends BaseLoginService<SingleValueParams<OAuthResult>, BindStatus> {
    static {
        Paladin.record("1e4a6db7a6007720d91a592bcfe41092");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Returns silently, so neither callback fires when there is no activity or no logged-in
        // user.
        if (activity == null) {
            return;
        }
        UserCenter userCenter = UserCenter.getInstance(activity);
        if (!userCenter.isLogin()) {
            return;
        }

        ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder
                .create()
                .append(new ResumeParams(activity, getCallback(), getErrorHandler()))
                .build();

        OAuthResult result = request.value.getValue();

        Map<String, String> params = new HashMap<>();
        params.put("token", userCenter.getUser().token);
        params.put("type", result.type);
        params.put("accesstoken", result.token);
        if ("weixin".equals(result.type)) {
            params.put("openid", result.openid);
        }
        // The base OAuthLoginPlugin returns null from getAccessToken, so thirdAppId is sent only
        // when a subclass plugin supplies a non-empty value.
        if ("tencent".equals(result.type)) {
            String thirdAppId = PluginConfig.getInstance().getOAuthPlugin().getAccessToken();
            if (!TextUtils.isEmpty(thirdAppId)) {
                params.put("thirdAppId", thirdAppId);
            }
        }
        String confirm = "1";
        params.put("confirm", confirm);
        Observable<BindStatus> chain = ApiProvider.getApi().bind(params);
        RequestChain.create()
                .setErrorHandler(buildActivityErrorHandler(activity))
                .setResumeHandler(resumeHandler)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(chain)
                .setCallback(getCallback())
                .start();
    }
}
