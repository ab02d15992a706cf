/*
 * Performs the mobile-operator ticket login for a User: doRequest builds a resume chain and a
 * dialog-then-retry error chain, then runs a zipWithToken observable whose function calls
 * loginByTicket with the token pair. When the resume handler needs a follow-up,
 * ChinaMobileLoginCallback calls loginByTicketWrapped, which zips a fresh token pair into
 * loginByTicketRaw. Both login methods read request.ticket when invoked, so the request must stay
 * set.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler.ResumeRequestProvider;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.TicketParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

/**
 * 移动取号登录
 */
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class ChinaMobileLoginService2 extends BaseLoginService<TicketParams, User> {

    static {
        PaladinResources.register("8a18827e629ca253814fcfe1e6bcfbc4");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Nothing starts without a live, non-finishing host activity and a request.
        if (activity == null || request == null) {
            return;
        }
        ResumeRequestProvider callback = ChinaMobileLoginCallback.of(this);
        // ResumeHandler gets this service through ChinaMobileLoginCallback so it can rebuild the
        // login; CallbackResumeHandler gets both the typed and the raw success callbacks.
        ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ResumeHandler(activity, callback))
                .add(new CallbackResumeHandler(activity, getCallback(), getSuccessCallback()))
                .build();
        ErrorHandler errorHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ExceptionDialogHandler(activity, getErrorHandler()))
                .add(new ExceptionRetryHandler(activity, getErrorHandler()))
                .build();
        rx.Observable observable = RxUtils.zipWithToken(ChinaMobileLoginFunc2.of(this));
        // The chain also gets the passport_registering string resource and the activity's fragment
        // manager; getCallback receives the User.
        RequestChain.create().add(resumeHandler).add(errorHandler)
                .add(R.string.passport_registering).add(activity.getSupportFragmentManager())
                .add(observable).add(getCallback())
                .add(FaceCollectUtils.createFaceCollectService(activity, getCallback())).execute();
    }

    // Each call creates a new zipped observable, so a resumed login fetches its own token pair and
    // then sends the same ticket as the first attempt.
    rx.Observable loginByTicketWrapped(String requestCode, String responseCode) {
        return RxUtils.zipWithToken(ChinaMobileTicketFunc.of(this));
    }

    // Argument order for chinamobileTicketLogin is uuid, ticket, fingerprint.
    rx.Observable loginByTicketRaw(String fingerprint, String uuid) {
        return ApiProvider.getOperatorApi().chinamobileTicketLogin(uuid, request.ticket.getValue(), fingerprint);
    }

    rx.Observable loginByTicket(String fingerprint, String uuid) {
        return ApiProvider.getOperatorApi().chinamobileTicketLogin(uuid, request.ticket.getValue(), fingerprint);
    }

}
