/*
 * Runs the operator API's chinamobileLogin request through RequestChain. doRequest wires the first
 * call, chinaMobileSimpleLogin, to RxUtils.zipWithToken and sets a resume chain whose first
 * handler is a YodaVerifyResumeHandler. ChinaMobileResumeAdapter.verify calls
 * chinaMobileResumeRequest, which zips a ChinaMobileLoginWithParamsFunc so the repeated call
 * reaches chinaMobileLoginRequest with an access token, openid and ticket. Both requests read
 * request.second, so the parameters must still be set when the second one runs.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.ResultResumeHandler;
import com.meituan.passport.handler.resume.VerifyResumeHandler;
import com.meituan.passport.handler.resume.YodaVerifyResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.PairParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChinaMobileLoginService extends BaseLoginService<PairParams, User> {

    static {
        com.meituan.android.paladin.b.a("dc7d52874d432f0de94ab2a0986e7625");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Returns without sending anything when the activity or the request parameters are
        // missing.
        if (activity == null || request == null) {
            return;
        }
        YodaVerifyResumeHandler.YodaVerifier ticketObservableProvider = ChinaMobileResumeAdapter.create(this);
        // Two empty strings, the tag china_mobile and both request values go to
        // VerifyResumeHandler. getCallback is passed as is, and no default callback is created in
        // this flow.
        VerifyResumeHandler resumeHandler = new VerifyResumeHandler(activity, "", "", "china_mobile", request.first.getValue(), request.second.getValue(), getCallback());

        // Handlers are chained in append order, and the result is cast to ActivityResumeHandler; a
        // different built type would throw ClassCastException.
        ActivityResumeHandler ticketHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.create()
                .append(new YodaVerifyResumeHandler(activity, ticketObservableProvider))
                .append(new ResultResumeHandler(activity, getCallback(), getSuccessCallback()))
                .append(resumeHandler)
                .build();
        // Both exception handlers wrap the same getErrorHandler() value, and the built chain is
        // cast to ErrorHandler.
        ErrorHandler exceptionHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.create()
                .append(new ExceptionDialogHandler(activity, getErrorHandler()))
                .append(new ExceptionRetryHandler(activity, getErrorHandler()))
                .build();
        Func2 target = ChinaMobileLoginFunc.create(this);
        rx.Observable serviceObservable = RxUtils.zipWithToken(target);

        RequestChain.create()
                .setResumeHandler(ticketHandler)
                .setErrorHandler(exceptionHandler)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(serviceObservable)
                .setCallback(getCallback())
                .setFaceCollectService(FaceCollectUtils.createFaceCollectService(activity, getSuccessCallback()))
                .setLoadingText(R.string.passport_login_loading)
                .execute();

    }

    /**
     * The zipped strings are passed in reverse order, uuid before fingerprint, and the last four
     * slots stay empty.
     */
    rx.Observable chinaMobileSimpleLogin(final String fingerprint, final String uuid) {
        return ApiProvider.getOperatorApi().chinamobileLogin(request.first.getValue(), uuid, fingerprint,
                request.second.getValue(), "", "", "", "");
    }

    /**
     * Binds the three verification values so that zipWithToken only needs to supply fingerprint
     * and uuid; ChinaMobileResumeAdapter calls this method.
     */
    rx.Observable chinaMobileResumeRequest(final String accessToken, final String openid, final String ticket) {
        return RxUtils.zipWithToken(ChinaMobileLoginWithParamsFunc.create(this, accessToken, openid, ticket));
    }

    /**
     * The first slot stays empty here, whereas chinaMobileSimpleLogin fills it with request.first.
     * accessCode, openid and ticket take slots five to seven, and the last slot stays empty.
     * Example: ("A","O","T","fp","id") gives chinamobileLogin("", "id", "fp", second, "A", "O",
     * "T", "").
     */
    rx.Observable chinaMobileLoginRequest(final String accessCode, final String openid, final String ticket, final String fingerprint, final String uuid) {
        return ApiProvider.getOperatorApi().chinamobileLogin("", uuid, fingerprint,
                request.second.getValue(), accessCode, openid, ticket, "");
    }

}
