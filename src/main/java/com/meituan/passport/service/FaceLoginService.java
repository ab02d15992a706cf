/*
 * Sends face login through RequestChain. doRequest builds a resume chain and an Observable from
 * RxUtils.zipWithToken, then runs the chain with a coded error handler and a face-login loading
 * text. faceLoginRequest sends request.toMap() with fingerprint and uuid to the face API.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.ResultResumeHandler;
import com.meituan.passport.handler.resume.VerifyResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.FaceLoginParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.ErrorNotifier;
import com.meituan.passport.utils.RxUtils;

import rx.functions.Func2;

public class FaceLoginService extends BaseLoginService<FaceLoginParams, User> {

    static {
        com.meituan.android.paladin.b.a("28319083dfd9537968d058177ed82b1c");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Returns without sending anything when there is no activity or no request parameters.
        if (activity == null || request == null) {
            return;
        }

        // ResultResumeHandler gets no success callback here; its error codes go to ErrorNotifier
        // for this activity instead. The built chain is cast to ActivityResumeHandler, which
        // throws ClassCastException if the type differs.
        ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.create()
                .append(new ResultResumeHandler(activity, getCallback(), null, new ResultResumeHandler.ErrorListener() {
                    @Override
                    public void onError(int code) {
                        // activity is an effectively final local, which lets the anonymous
                        // listener capture it.
                        ErrorNotifier.getInstance().notifyError(activity, code);
                    }
                }))
                .append(new VerifyResumeHandler(activity))
                .build();

        // zipWithToken passes its two strings to faceLoginRequest as fingerprint and uuid, in
        // that order.
        Func2 observableProvider = FaceLoginFunc.create(this);

        rx.Observable callOb = RxUtils.zipWithToken(observableProvider);

        // getCallback is passed through setSuccessCallback rather than setCallback, and no
        // face-collect service is set on this chain.
        RequestChain.create()
                .setResumeHandler(resumeHandler)
                .setErrorHandler(buildCodedErrorHandler(activity, 800))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(callOb)
                .setSuccessCallback(getCallback())
                .setLoadingText(R.string.passport_face_login_loading)
                .execute();
    }

    rx.Observable faceLoginRequest(final String fingerprint, final String uuid) {
        return ApiProvider.getFaceApi().faceLogin(request.toMap(), fingerprint, uuid);
    }
}
