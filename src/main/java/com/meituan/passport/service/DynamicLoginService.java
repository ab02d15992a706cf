/*
 * Builds the code sign-in call from the request's values and runs it through a RequestChain, which
 * shows a loading text while it waits, sends failures to the coded error handler and the user to
 * the callback.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.VerifyCodeParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Signs in with a mobile and the code texted to it (the request's mobile, code check and code);
 * the user goes to the callback.
 */
public class DynamicLoginService extends BaseLoginService<VerifyCodeParams, User> {

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // With no screen or no request there is nothing to show or send, so the call returns and
        // the callback never hears.
        if (activity == null || request == null) {
            return;
        }
        rx.Observable<User> observable = RxUtils.zipWithToken(
                (fingerprint, uuid) -> ApiProvider.getAccountApi().mobileLoginv3(request.toMap(), "", fingerprint, uuid, ""));
        // The error handler and monitor both take 200, the same type ActionSuccessCallback gives a
        // code sign-in.
        RequestChain.<User>create()
                .setErrorHandler(buildCodedErrorHandler(activity, 200))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(getCallback())
                .setMonitor(MonitorFactory.createCodeMonitor(200))
                .setLoadingText(R.string.passport_login_loading)
                .execute();
    }
}
