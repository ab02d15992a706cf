/*
 * Runs a China Telecom operator login in up to two stages. doRequest zips ChinaTelecomLoginFunc,
 * so the first call is loginWithNumberRequest, which sends both request values with empty code,
 * token and traceId. If YodaVerifyResumeHandler resumes after a verify step,
 * ChinaTelecomLoginCallback routes code, token and traceId into loginWithCodeRequest, which zips
 * again and ends in chinaTelecomLoginRequest. Both API methods read the request field when they
 * run, so it must stay set for the whole flow.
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
import com.meituan.passport.handler.resume.ChinaTelecomResumeHandler;
import com.meituan.passport.handler.resume.YodaVerifyResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.PairParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChinaTelecomLoginService extends BaseLoginService<PairParams,User> {
    static{com.meituan.android.paladin.b.a("df9f263450fd43a740512f2acd1e0d4a");}

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // Without an activity or a request, no call is sent and this method invokes no callback.
        if(activity!=null && request!=null){
            YodaVerifyResumeHandler.YodaVerifier verifier=ChinaTelecomLoginCallback.create(this);
            // Receives both request values and the login callback; the three leading string
            // arguments are passed exactly as written.
            ChinaTelecomResumeHandler telecomHandler=new ChinaTelecomResumeHandler(
                    activity,"","","china_tele",request.first.getValue(),request.second.getValue(),getCallback());
            // Resume handlers are added in the order verify, callback, telecom.
            ActivityResumeHandler resumeHandler=HandlerChainBuilder.create()
                    .add(new YodaVerifyResumeHandler(activity,verifier))
                    .add(new CallbackResumeHandler(activity,getCallback(),getSuccessCallback()))
                    .add(telecomHandler)
                    .build();
            // Both error handlers wrap getErrorHandler(); the dialog handler is added before the
            // retry handler.
            ErrorHandler errorHandler=HandlerChainBuilder.create()
                    .add(new ExceptionDialogHandler(activity,getErrorHandler()))
                    .add(new ExceptionRetryHandler(activity,getErrorHandler()))
                    .build();
            Observable observable=RxUtils.zipWithToken(ChinaTelecomLoginFunc.create(this));
            RequestChain.create()
                    .withHandler(resumeHandler)
                    .withErrorHandler(errorHandler)
                    .withFragmentManager(activity.getSupportFragmentManager())
                    .withObservable(observable)
                    .withSuccessCallback(getCallback())
                    .withLoadingMessage(R.string.passport_login_loading)
                    .withFaceService(FaceCollectUtils.createFaceCollectService(activity,getSuccessCallback()))
                    .execute();
        }
    }

    Observable loginWithCodeRequest(String code,String token,String traceId){
        // Zipped again so the code call gets its own pair of strings, used as fingerprint and
        // uuid. The code, token and traceId from the verify step are kept in
        // ChinaTelecomLoginCall.
        return RxUtils.zipWithToken(
                ChinaTelecomLoginCall.create(this,code,token,traceId));
    }

    /**
     * Unlike loginWithNumberRequest, the first slot is empty and code, token and traceId fill
     * their slots; request.second is sent in both calls.
     */
    Observable chinaTelecomLoginRequest(String code,String token,String traceId,String fingerprint,String uuid){
        return ApiProvider.getOperatorApi().chinatelecomLogin("",uuid,fingerprint,request.second.getValue(),code,token,traceId,"");
    }

    /**
     * Number-based call: request.first goes in the first slot, while code, token, traceId and the
     * last slot are empty strings. uuid is passed before fingerprint, the reverse of this method's
     * parameters.
     */
    Observable loginWithNumberRequest(String fingerprint,String uuid){
        return ApiProvider.getOperatorApi().chinatelecomLogin(request.first.getValue(),uuid,fingerprint,
                request.second.getValue(),"","","","");
    }
}
