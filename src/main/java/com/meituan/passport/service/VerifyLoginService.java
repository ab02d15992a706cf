/*
 * Completes a login after verification. doRequest zips VerifyLoginFunc so verifyLoginRequest sends
 * the response code, user ticket and request code from ResponseTicketParams together with
 * fingerprint. The User result goes to the caller's callback and errors go to the activity error
 * handler. A face-collection service built from the success callback is attached to the chain.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ResponseTicketParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

public class VerifyLoginService extends BaseLoginService<ResponseTicketParams,User> {
    static{com.meituan.android.paladin.b.a("e8bde914b447db969a3c02bdfd0fe0d7");}

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // Nothing is sent without an activity; the request values are read only when
        // verifyLoginRequest runs.
        if(activity==null)return;
        Observable observable=RxUtils.zipWithToken(
                VerifyLoginFunc.create(this));
        RequestChain.create()
                .withErrorHandler( buildActivityErrorHandler(activity))
                .withFragmentManager(activity.getSupportFragmentManager())
                .withObservable(observable)
                .withSuccessCallback(getCallback())
                .withFaceService(FaceCollectUtils.createFaceCollectService(activity,getSuccessCallback()))
                .execute();
    }

    Observable verifyLoginRequest(String fingerprint,String uuid){
        // The API takes responseCode, userTicket, requestCode, then fingerprint, in that order.
        return ApiProvider.getAccountApi().verifyLogin(
                request.responseCode.getValue(),
                request.userTicket.getValue(),
                request.requestCode.getValue(),
                fingerprint
        );
    }
}
