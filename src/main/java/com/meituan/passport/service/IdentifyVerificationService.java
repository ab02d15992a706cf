package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ResponseTicketParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Ends the identity check of a number given out again (the check's request and response codes
 * with the user's ticket): the service signs the number's owner in, and the user goes to the
 * callback.
 */
public class IdentifyVerificationService extends BaseLoginService<ResponseTicketParams, User> {

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null || request == null) {
            return;
        }
        rx.Observable<User> observable = RxUtils.zipWithToken(
                (fingerprint, uuid) -> ApiProvider.getAccountApi().identifyVerification(request.toMap(), fingerprint, uuid));
        RequestChain.<User>create()
                .setErrorHandler(buildActivityErrorHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(getCallback())
                .execute();
    }
}
