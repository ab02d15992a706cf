package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.VerifyCodeParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Binds the texted mobile to the signed-in user (the request's mobile, code check and code); the
 * user the service gives back, with the mobile, replaces the session's user and goes to the
 * callback.
 */
public class BindPhoneService extends BaseLoginService<VerifyCodeParams, User> {

    @Override
    protected void doRequest() {
        final FragmentActivity activity = getActivity();
        if (activity == null || request == null || !UserCenter.getInstance(activity).isLogin()) {
            return;
        }
        request.serviceType = NetWorkServiceType.TYPE_BIND_PHONE;
        final String token = UserCenter.getInstance(activity).getToken();
        rx.Observable<User> observable = RxUtils.zipWithToken(
                (fingerprint, uuid) -> ApiProvider.getAccountApi().bindPhone(request.toMap(), token, fingerprint, uuid));
        RequestChain.<User>create()
                .setErrorHandler(buildCodedErrorHandler(activity, 200))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(user -> {
                    UserCenter.getInstance(activity).updateUser(user);
                    if (getCallback() != null) {
                        getCallback().onSuccess(user);
                    }
                })
                .setLoadingText(R.string.passport_loading)
                .execute();
    }
}
