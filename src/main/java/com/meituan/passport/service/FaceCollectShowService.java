package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.response.FaceCollectResult;
import com.meituan.passport.pojo.request.RequestParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Asks the service, after a sign-in, whether the signed-in user is offered face sign-in; an offer
 * to show goes to the success callback (the screen shows it), and a failure to the error handler
 * the caller set.
 */
public class FaceCollectShowService extends BaseLoginService<RequestParams, FaceCollectResult> {

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null || !UserCenter.getInstance(activity).isLogin()) {
            return;
        }
        final String token = UserCenter.getInstance(activity).getToken();
        rx.Observable<FaceCollectResult> observable = RxUtils.zipWithToken(
                (fingerprint, uuid) -> ApiProvider.getFaceApi().faceCollectShow(token, fingerprint, uuid));
        RequestChain.<FaceCollectResult>create()
                .setErrorHandler(buildActivityErrorHandler(activity))
                .setObservable(observable)
                .setCallback(result -> {
                    if (result != null && result.data != null && result.data.show && getSuccessCallback() != null) {
                        getSuccessCallback().onSuccess(result);
                    }
                })
                .execute();
    }
}
