/*
 * Sends the face-open request. doRequest picks a ticket, binds it in FaceOpenWithTicketFunc and
 * lets RxUtils.zipWithToken supply the other two strings. It runs the chain with only a coded
 * error handler, the fragment manager and a loading text, and sets no resume handler or callback.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.request.ResponseCodeParams;
import com.meituan.passport.pojo.response.FaceOpenResult;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

import rx.functions.Func2;

public class FaceOpenService extends BaseLoginService<ResponseCodeParams, FaceOpenResult> {

    static {
        com.meituan.android.paladin.b.a("4144d1c94e5f9c566399e92bd6fd6dc2");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null || request == null) {
            return;
        }
        // A logged-out user sends an empty ticket, and a logged-in user sends the current token.
        String ticket = UserCenter.getInstance(activity).isLogin() ? UserCenter.getInstance(getActivity()).getToken() : "";

        Func2 target = FaceOpenWithTicketFunc.create(this, ticket);
        rx.Observable callOb = RxUtils.zipWithToken(target);

        RequestChain.create()
                .setErrorHandler(buildCodedErrorHandler(activity, 800))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(callOb)
                .setLoadingText(R.string.passport_loading)
                .execute();
    }

    rx.Observable faceOpenRequest(final String ticket, final String newUserExt, final String appKey) {
        // Besides the three arguments, the request sends the constant 1 and the request and
        // response codes from the parameters; request.requestCode and request.responseCode must be
        // non-null, because getValue is called on both.
        return ApiProvider.getFaceApi().faceOpen(ticket, 1, request.requestCode.getValue(), request.responseCode.getValue(), newUserExt, appKey);
    }
}
