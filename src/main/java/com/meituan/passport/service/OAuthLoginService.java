/*
 * Completes a third-party OAuth login for a User: doRequest reads the OAuthResult stored in the
 * request, builds the connect parameters and the resume chain from it, and sends them through a
 * zipWithToken observable whose function calls the account API's connect. The remember-me flag and
 * the optional third-party app id come from the plugin's OAuth config.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.IdentifyConfirmHandler;
import com.meituan.passport.handler.resume.PageDataLoader;
import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

import java.util.HashMap;
import java.util.Map;

public class OAuthLoginService extends BaseLoginService<SingleValueParams<OAuthResult>, User> {

    private String oauthState;

    static {
        PaladinResources.register("84dfeebe851c5b7e1a2049893a6051b4");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean keepSession = PluginConfig.getInstance().getOAuthConfig().isRememberMe();
        // The request must carry an OAuthResult; its type is read for the resume handlers and the
        // parameters, so a missing value throws here.
        OAuthResult oauthResult = request.value.getValue();
        ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new PageDataLoader(activity, "", 700, oauthState, oauthResult.type))
                .add(new CallbackResumeHandler(activity, getCallback(), getSuccessCallback()))
                .add(new IdentifyConfirmHandler(activity))
                .add(new BindPhoneResumeHandler(activity, oauthResult.type, oauthState)).build();
        // type, token and openid are put in the map every time, even when null.
        Map<String, String> params = new HashMap<>();
        params.put("type", oauthResult.type);
        params.put("token", oauthResult.token);
        params.put("openid", oauthResult.openid);
        String thirdAppId = PluginConfig.getInstance().getOAuthConfig().getThirdAppId();
        // A null or empty id leaves the map with three keys; any other value adds thirdAppId as a
        // fourth.
        if (!TextUtils.isEmpty(thirdAppId)) {
            params.put("thirdAppId", thirdAppId);
        }
        rx.Observable observable = RxUtils.zipWithToken(OAuthConnectFunc.of(params, keepSession));
        // Unlike the other services, this one registers the typed callback with
        // addSuccessCallback; errors use the coded dialog-then-retry chain with 700, and a code
        // monitor with 300 is added last.
        RequestChain.create().add(resumeHandler)
                .add(buildCodedErrorHandler(activity, 700)).add(activity.getSupportFragmentManager())
                .add(observable).addSuccessCallback(getCallback())
                .add(FaceCollectUtils.createFaceCollectService(activity, getSuccessCallback()))
                .add(MonitorFactory.createCodeMonitor(300)).execute();
    }
}
