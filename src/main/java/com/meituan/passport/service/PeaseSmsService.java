/*
 * Requests an SMS code for the mobile in MobileParams. doRequest reads strict mode, target mode
 * and the use-default flag once, then zips PeaseSmsCallFunc so requestPeaseCode calls
 * peaseRequestCode with the request map, those values and the token pair. Success goes to a
 * CallbackSuccessSubscriber wrapping the caller's callback, and YodaResumeHandler is the only
 * resume handler in the chain.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.handler.BaseHandler.HandlerChainBuilder;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.YodaResumeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.successcallback.CallbackSuccessSubscriber;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.PassportModeResolver;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PeaseSmsService extends BaseLoginService<MobileParams,SmsRequestCode> {
    /**
     * Replaced on each doRequest that has an activity, so it wraps whatever callback was set at
     * that time.
     */
    private SuccessCallback<YodaResult> yodaCallback;

    static{com.meituan.android.paladin.b.a("02c20b3e06f5b4d467206630575f3c27");}

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // Without an activity nothing is sent and yodaCallback keeps its earlier value.
        if(activity!=null){
            int strictMode=PassportModeResolver.resolveModeStrict();
            int mode= PassportModeResolver.resolveMode();
            boolean isUseDefault= PassportConfig.isUseDefault();
            this.yodaCallback=new CallbackSuccessSubscriber(activity,getCallback());
            ActivityResumeHandler resumeHandler=HandlerChainBuilder.create()
                    .add(new YodaResumeHandler(activity))
                    .build();
            Observable observable= RxUtils.zipWithToken(
                    PeaseSmsCallFunc.create(this,strictMode,mode,isUseDefault));
            RequestChain.create()
                    .withErrorHandler( buildCodedErrorHandler(activity,200))
                    .withHandler(resumeHandler)
                    .withFragmentManager(activity.getSupportFragmentManager())
                    .withObservable(observable)
                    .withSuccessCallback(this.yodaCallback)
                    .execute();
        }

    }

    Observable requestPeaseCode(final int strictMode, final int targetMode, final boolean isUseDefault, String fingerprint, String uuid){
        // With isUseDefault false the operator slot is an empty string; otherwise
        // PassportConfig.getOperator() is read at call time and turned into text, so a value of 3
        // is sent as "3".
        return ApiProvider.getAccountApi().peaseRequestCode(request.toMap(),strictMode,
                targetMode,isUseDefault ? String.valueOf(PassportConfig.getOperator()) : "",0,fingerprint,uuid);
    }

}
