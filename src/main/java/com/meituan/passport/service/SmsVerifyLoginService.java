/*
 * Logs in with a verified SMS code: the constructor keeps the earlier SmsResult and verify token,
 * and doRequest builds resume and error chains, then runs a zipWithToken observable whose function
 * calls mobileLogin. mobileLogin sends the request map with the result's response code and the
 * keep-session value. The result's action picks the monitor and the loading text.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.IdentifyConfirmHandler;
import com.meituan.passport.handler.resume.PageDataLoader;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.VerifyCodeParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.successcallback.ActionSuccessCallback;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.ApiProvider;

public class SmsVerifyLoginService extends BaseLoginService<VerifyCodeParams, User> {

    /**
     * Must be an SmsVerifyResult, because mobileLogin casts it to read responseCode; doRequest
     * stops otherwise.
     */
    private SmsResult smsResult;

    private String verifyToken;

    static {
        PaladinResources.register("495032bc39c8746155055c8284cd2772");
    }

    public SmsVerifyLoginService(final SmsResult smsResult, final String verifyToken) {
        super();
        this.smsResult = smsResult;
        this.verifyToken = verifyToken;
    }

    @Override
    protected void doRequest() {
        final SuccessCallback<User> callback = getCallback();
        final FragmentActivity activity = getActivity();
        boolean keepSession = PassportConfig.isKeepSession();
        // Stops on a missing activity or on an SmsResult that is not an SmsVerifyResult; a null
        // smsResult fails the instanceof test too.
        if (activity == null || smsResult == null || !(smsResult instanceof SmsVerifyResult)) {
            return;
        }
        SuccessCallback<User> realSuccessCallback = callback;
        // Without a caller callback, an ActionSuccessCallback built from the result's action
        // handles success and is set not to dismiss on success.
        if (realSuccessCallback == null) {
            realSuccessCallback = new ActionSuccessCallback(activity, smsResult.action);
            ((ActionSuccessCallback) realSuccessCallback).setDismissOnSuccess(false);
        }
        request.releaseAll();

        // Only the presence of the needIdentifyConfirm header matters; its value is never read.
        boolean isNeedRedirect = request.findHeader("needIdentifyConfirm") != null;
        // With the header, the confirm handler gets the phone number, the country code, the
        // "dynamic" type and the callback; without it, only the activity.
        IdentifyConfirmHandler identifyConfirmHandler = isNeedRedirect ? new IdentifyConfirmHandler(activity, request.mobile.getValue().number,
                request.mobile.getValue().countryCode, "dynamic", getCallback()) : new IdentifyConfirmHandler(activity);
        ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new PageDataLoader(activity, request.mobile.getValue().number, 200, verifyToken))
                .add(new CallbackResumeHandler(activity, getCallback(), getSuccessCallback()))
                .add(identifyConfirmHandler)
                .build();
        rx.Observable observable = RxUtils.zipWithToken(MobileLoginCallFunc.of(this, keepSession));
        // The action drives two steps: action 3 gives a true signup-monitor flag and
        // passport_signup_loading, and any other value gives false and passport_login_loading.
        RequestChain.create().add(resumeHandler)
                .add(buildCodedErrorHandler(activity, 200))
                .add(activity.getSupportFragmentManager()).add(observable).add(realSuccessCallback)
                .add(FaceCollectUtils.createFaceCollectService(activity, getSuccessCallback()))
                .add(MonitorFactory.createSignupMonitor(smsResult.action == 3))
                .add(smsResult.action == 3 ? R.string.passport_signup_loading
                        : R.string.passport_login_loading).execute();
    }

    /**
     * 手机号验证接口
     */
    rx.Observable mobileLogin(boolean keepSession, String fingerprint, String uuid) {
        // With keepSession false an empty string is sent; true sends
        // PassportConfig.getKeepSessionValue() converted to a string.
        return ApiProvider.getAccountApi().mobileLoginv3(request.toMap(), ((SmsVerifyResult) smsResult).responseCode,
                fingerprint, uuid, keepSession ? String.valueOf(PassportConfig.getKeepSessionValue()) : "");
    }
}
