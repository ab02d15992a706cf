/*
 * Runs the share-based login for a User: doRequest builds a resume chain and an error chain for
 * the host activity, then sends a zipWithToken observable whose function calls
 * requestNewShareLogin with the request's secret and token. Results reach getCallback, while the
 * raw success callback goes to the resume and face-collect steps.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ErrorNotifyHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.IdentifyConfirmHandler;
import com.meituan.passport.handler.resume.PageDataLoader;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DualTokenParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

public class NewShareLoginService extends BaseLoginService<DualTokenParams, User> {

    /**
     * Passed to PageDataLoader as the last argument in the resume chain.
     */
    private String shareKey;

    static {
        PaladinResources.register("ab63d3e53872004f7bd578289e0a3002");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // No request is made without a host activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Resume handlers are added in this order: page data loading with code 600 and shareKey,
        // phone binding, callback delivery, then identity confirmation.
        ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new PageDataLoader(activity, "", 600, shareKey))
                .add(new BindPhoneResumeHandler(activity))
                .add(new CallbackResumeHandler(activity, getCallback(), getSuccessCallback()))
                .add(new IdentifyConfirmHandler(activity)).build();
        // This error chain uses a dialog with code 600 followed by ErrorNotifyHandler, without the
        // retry handler that other services add.
        ErrorHandler errorHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ExceptionDialogHandler(activity, getErrorHandler(), 600))
                .add(new ErrorNotifyHandler(activity, getErrorHandler()))
                .build();
        rx.Observable observable = RxUtils.zipWithToken(NewShareLoginFunc.of(this));
        // A code monitor with value 400 and a face-collect service tied to the raw success
        // callback come after the callback.
        RequestChain.create().add(resumeHandler).add(errorHandler).add(activity.getSupportFragmentManager())
                .add(observable).add(getCallback())
                .add(MonitorFactory.createCodeMonitor(400))
                .add(FaceCollectUtils.createFaceCollectService(activity, getSuccessCallback())).execute();
    }


    /**
     * 请求新版分享登录借口
     */
    rx.Observable requestNewShareLogin(String fingerprint, String uuid) {
        // Sends the fingerprint from zipWithToken together with the request's own secret and token
        // values.
        return ApiProvider.getUserApi().newShareLogin(fingerprint, request.secret.getValue(), request.token.getValue());
    }
}
