package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Asks whether a user name may be taken (not held by another account); the service's verdict goes
 * to the callback, a refusal (taken, not allowed) to the error handlers.
 */
public class CheckUserNameService extends BaseLoginService<SingleValueParams<String>, Result> {

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null || request == null) {
            return;
        }
        rx.Observable<Result> observable = RxUtils.zipWithToken(
                (fingerprint, uuid) -> ApiProvider.getAccountApi().checkUserName(request.value.getValue(), fingerprint, uuid));
        RequestChain.<Result>create()
                .setErrorHandler(buildActivityErrorHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(getCallback())
                .execute();
    }
}
