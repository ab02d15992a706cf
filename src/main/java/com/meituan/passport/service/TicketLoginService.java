/*
 * Logs in with a ticket held in a single-value request. doRequest zips TicketLoginFunc so
 * ticketLoginRequest sends request.value with fingerprint and uuid to the account API. The
 * resulting User goes to the caller's callback, and errors go to the activity error handler.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

public class TicketLoginService extends BaseLoginService<SingleValueParams<String>,User> {
    static{com.meituan.android.paladin.b.a("64347ace064039b939d46d0adcd72848");}

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // Returns without sending anything when the activity is gone; request is read only later,
        // when ticketLoginRequest runs.
        if(activity==null)return;
        Observable observable=RxUtils.zipWithToken(
                TicketLoginFunc.create(this));
        RequestChain.create()
                .withErrorHandler( buildActivityErrorHandler(activity))
                .withFragmentManager(activity.getSupportFragmentManager())
                .withObservable(observable)
                .withSuccessCallback(getCallback())
                .execute();
    }

    Observable ticketLoginRequest(String fingerprint,String uuid){
        return ApiProvider.getAccountApi().ticketLogin(request.value.getValue(),fingerprint,uuid);
    }
}
