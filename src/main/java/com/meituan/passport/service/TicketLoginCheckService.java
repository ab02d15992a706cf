/*
 * Checks a login ticket held in a single-value request. doRequest zips TicketLoginCheckFunc so
 * checkTicketLogin sends request.value with fingerprint and uuid. The UserBaseInfo result goes to
 * the caller's callback through a RequestChain that uses the activity error handler.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

public class TicketLoginCheckService extends BaseLoginService<SingleValueParams<String>,UserBaseInfo> {
    static{com.meituan.android.paladin.b.a("dade4a2ec310f1e0047e644e3d96dc9d");}

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // No activity means no call is sent; request is not checked here and is first read in
        // checkTicketLogin.
        if(activity==null)return;
        Observable observable=RxUtils.zipWithToken(
                TicketLoginCheckFunc.create(this));
        RequestChain.create()
                .withErrorHandler( buildActivityErrorHandler(activity))
                .withFragmentManager(activity.getSupportFragmentManager())
                .withObservable(observable)
                .withSuccessCallback(getCallback())
                .execute();
    }

    Observable checkTicketLogin(String fingerprint,String uuid){
        return ApiProvider.getAccountApi().ticketLoginCheck(request.value.getValue(),fingerprint,uuid);
    }
}
