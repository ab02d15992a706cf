package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.FaceLoginApplyResult;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Applies for a face sign-in of the request's mobile: the service answers with the face check to
 * run (its request code, action and the user's ticket), which goes to the callback.
 */
public class FaceLoginApplyService extends BaseLoginService<MobileParams, FaceLoginApplyResult> {

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null || request == null) {
            return;
        }
        rx.Observable<FaceLoginApplyResult> observable = RxUtils.zipWithToken(
                (fingerprint, uuid) -> ApiProvider.getFaceApi().faceLoginApply(request.toMap(), fingerprint, uuid));
        RequestChain.<FaceLoginApplyResult>create()
                .setErrorHandler(buildCodedErrorHandler(activity, 800))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(getCallback())
                .setLoadingText(R.string.passport_loading)
                .execute();
    }
}
