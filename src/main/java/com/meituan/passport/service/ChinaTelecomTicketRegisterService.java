/*
 * Registers through a China Telecom ticket. doRequest zips ChinaTelecomTicketFunc so the first
 * request is ticketLoginForRegister, sending request.ticket to chinatelecomTicketLogin.
 * ResumeHandler, fed by ChinaTelecomTicketCallback, can ask for a follow-up; requestRegisterCode
 * answers with a new zipWithToken through ChinaTelecomTicketRetryFunc and
 * ticketLoginForRegisterRetry, which sends the same arguments. Results reach the caller through
 * CallbackResumeHandler and the chain's success callback.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler.HandlerChainBuilder;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.TicketParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChinaTelecomTicketRegisterService extends BaseLoginService<TicketParams,User> {
    static{com.meituan.android.paladin.b.a("052e8ae1348278cc002be859de51819b");}

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // Without an activity or a request, nothing is sent.
        if(activity!=null && request!=null){
            ResumeHandler.ResumeRequestProvider provider=ChinaTelecomTicketCallback.create(this);
            // ResumeHandler is added before CallbackResumeHandler, so a resumed request is set up
            // ahead of the callback handling.
            ActivityResumeHandler resumeHandler= HandlerChainBuilder.create()
                    .add(new ResumeHandler(activity,provider))
                    .add(new CallbackResumeHandler(activity,getCallback(),getSuccessCallback()))
                    .build();
            // The dialog and retry handlers both wrap getErrorHandler(); the dialog handler is
            // added first.
            ErrorHandler errorHandler=HandlerChainBuilder.create()
                    .add(new ExceptionDialogHandler(activity,getErrorHandler()))
                    .add(new ExceptionRetryHandler(activity,getErrorHandler()))
                    .build();
            Observable observable=RxUtils.zipWithToken(ChinaTelecomTicketFunc.create(this));
            RequestChain.create()
                    .withHandler(resumeHandler)
                    .withErrorHandler(errorHandler)
                    .withLoadingMessage(R.string.passport_registering)
                    .withFragmentManager(activity.getSupportFragmentManager())
                    .withObservable(observable)
                    .withSuccessCallback(getCallback())
                    .withFaceService(FaceCollectUtils.createFaceCollectService(activity,getCallback()))
                    .execute();
        }
    }

    // The resumed values are not used; the ticket login is issued again.
    Observable requestRegisterCode(String requestCode,String responseCode){
        // A new zipped Observable is built on every resume instead of reusing the one from
        // doRequest.
        return RxUtils.zipWithToken(ChinaTelecomTicketRetryFunc.create(this));
    }

    Observable ticketLoginForRegisterRetry(String fingerprint,String uuid){
        // The API takes uuid first, then the ticket, then fingerprint, which is not the order of this
        // method's parameters.
        return ApiProvider.getOperatorApi().chinatelecomTicketLogin(uuid,request.ticket.getValue(),fingerprint);
    }

    /**
     * Same API and argument order as ticketLoginForRegisterRetry; request.ticket is read at the
     * moment the call is made.
     */
    Observable ticketLoginForRegister(String fingerprint,String uuid){
        return ApiProvider.getOperatorApi().chinatelecomTicketLogin(uuid,request.ticket.getValue(),fingerprint);
    }
}
