/*
 * Resets a password: doRequest zips the token pair into resetPassword, which posts the request's
 * map with it, and delivers the Result to the callback.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.RegisterParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

public class ResetPasswordService extends BaseLoginService<RegisterParams, Result> {

    static {
        PaladinResources.register("580bc4d1b1e95c25344371fc94c67296");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Requires a live host activity, which the error handlers are built with, and a request
        // whose map resetPassword reads.
        if (activity == null || request == null) {
            return;
        }
        rx.Observable observable = RxUtils.zipWithToken(ResetPasswordFunc.of(this));
        // Built inline, this is the same dialog-then-retry chain that buildActivityErrorHandler
        // returns.
        ErrorHandler errorHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ExceptionDialogHandler(activity, getErrorHandler()))
                .add(new ExceptionRetryHandler(activity, getErrorHandler())).build();
        // The chain has no resume handler, fragment manager or loading text; the error handler is
        // added before the observable.
        RequestChain.create().add(errorHandler).add(observable).add(getCallback()).execute();
    }

    /**
     * 重置密码
     */
    rx.Observable resetPassword(String fingerprint, String uuid) {
        // Sends the request map, then the zipped fingerprint and uuid.
        return ApiProvider.getOpenApi().resetPasswordV2(request.toMap(), fingerprint, uuid);
    }
}
