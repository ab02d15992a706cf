/*
 * Runs account-and-password login as an Rx request pipeline. doRequest builds a resume handler
 * chain and an Observable from RxUtils.zipWithToken, then hands both to RequestChain together with
 * a coded error handler, a code monitor and a face-collect service. loginV7Simple and
 * loginV7WithTicket both send request.toMap() to the account API's loginv7; the first fills the
 * request and response code slots with empty strings.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.PageDataLoader;
import com.meituan.passport.handler.resume.ResultResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.VerifyResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.PasswordLoginParams;
import com.meituan.passport.successcallback.DefaultSuccessCallback;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

/**
 * 账号密码登录接口实现类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountLoginService extends BaseLoginService<PasswordLoginParams, User> {

    static {
        com.meituan.android.paladin.b.a("9fb3a7caab19f8fa50151e233f4d0132");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Without an activity or request parameters the method returns at once, so nothing is sent
        // and no callback is invoked.
        if (activity == null || request == null) {
            return;
        }
        ResumeHandler.ResumeRequestProvider observableProvider = ResumeCallback.of(this);
        // Handlers are appended in this order, and the built result is cast to
        // ActivityResumeHandler, so a result of another type throws ClassCastException here.
        // request.mobile.getValue() must be non-null, because its number and countryCode are read
        // directly.
        ActivityResumeHandler loginResume = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.create()
                .append(new ResumeHandler(activity, observableProvider))
                .append(new PageDataLoader(activity, request.mobile.getValue().number, 100))
                .append(new ResultResumeHandler(activity, getCallback(), getSuccessCallback()))
                .append(new VerifyResumeHandler(activity, request.mobile.getValue().number, request.mobile.getValue().countryCode, "account", getCallback()))
                .append(new BindPhoneResumeHandler(activity))
                .build();
        // The fallback is created only after the resume chain above was built, so those handlers
        // received the earlier getCallback value, which can be null. The fallback reaches
        // RequestChain through requestCallback and is also stored with setCallback.
        SuccessCallback<User> requestCallback = getCallback();
        if(requestCallback == null){
            requestCallback = new DefaultSuccessCallback(activity);
            setCallback(requestCallback);
        }

        // The function built from this service receives the two strings that zipWithToken
        // supplies, and the resulting Observable becomes the one handed to RequestChain.
        rx.Observable serviceObservable = RxUtils.zipWithToken(StringPairFunc.create(this));

        // The code 100 given to buildCodedErrorHandler and createCodeMonitor matches the one given
        // to PageDataLoader above.
        RequestChain.create()
                .setResumeHandler(loginResume)
                .setErrorHandler(buildCodedErrorHandler(activity, 100))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(serviceObservable)
                .setCallback(requestCallback)
                .setMonitor(MonitorFactory.createCodeMonitor(100))
                .setLoadingText(R.string.passport_login_loading)
                .setFaceCollectService(FaceCollectUtils.createFaceCollectService(activity, getSuccessCallback()))
                .execute();
    }

    /**
     * Sends the same parameter map as loginV7Simple, but with the given request and response codes
     * filled in, plus fingerprint and uuid.
     */
    rx.Observable loginV7WithTicket(final String requestCode, final String responseCode, final String fingerprint, final String uuid) {
        return ApiProvider.getAccountApi().loginv7(request.toMap(), requestCode, responseCode, fingerprint, uuid);
    }

    /**
     * Resume path: binds requestCode and responseCode ahead of the pair supplied by zipWithToken.
     */
    rx.Observable loginAsync(final String requestCode, final String responseCode) {
        return RxUtils.zipWithToken(StringPairWithArgsFunc.create(this, requestCode, responseCode));
    }

    /**
     * Empty strings fill the requestCode and responseCode slots that loginV7WithTicket fills with
     * real values.
     */
    rx.Observable loginV7Simple(final String fingerprint, final String uuid) {
        return ApiProvider.getAccountApi().loginv7(request.toMap(), "", "", fingerprint, uuid);
    }
}
