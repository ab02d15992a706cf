/*
 * Binds a third-party account after a second verification step. It passes true plus the response
 * code, user ticket and request code from the ticket parameters to secondVerifyBindThird. Like the
 * OAuth bind services, it returns silently without an activity or a logged-in user. Unlike them,
 * it puts no resume handler on the RequestChain, leaving failures to the activity error handler.
 */
package com.meituan.passport.jsbridge.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.Paladin;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.request.ResponseTicketParams;
import com.meituan.passport.service.BaseLoginService;
import com.meituan.passport.utils.ApiProvider;

import rx.Observable;

public class SecondVerifyBindService extends BaseLoginService<ResponseTicketParams, BindStatus> {
    static {
        Paladin.record("c45164a0a876f4caef9bbec8bf4d9ca0");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserCenter userCenter = UserCenter.getInstance(activity);
        if (!userCenter.isLogin()) {
            return;
        }
        Observable<BindStatus> chain = ApiProvider.getApi().secondVerifyBindThird(true, request.responseCode.getValue(), request.userTicket.getValue(), request.requestCode.getValue());
        RequestChain.<BindStatus>create()
                .setErrorHandler(buildActivityErrorHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(chain)
                .setCallback(getCallback())
                .start();
    }
}
