/*
 * Runs the bind-mobile login. doRequest builds a resume-handler chain and a RequestChain around a
 * zipWithToken observable whose function calls bindMobileLoginRequest with type 0. As the
 * PhoneBindCallback given to PhoneBindedResumeHandler, resume turns each emitted Integer type into
 * a further Observable through SkipClickListeners. confirmBindMobile adds a confirm header
 * carrying that type and zips again through ModifyPresenter. bindMobileLoginWithType sends the
 * same request map with a caller-chosen type in place of 0.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.handler.BaseHandler.HandlerChainBuilder;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.PageDataLoader;
import com.meituan.passport.handler.resume.PhoneBindedResumeHandler;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.VerifyCodeParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.FaceCollectUtils;
import com.meituan.passport.utils.RxUtils;

import rx.Observable;

public class BindMobileLoginService extends BaseLoginService<VerifyCodeParams,User> implements PhoneBindedResumeHandler.PhoneBindCallback {
    /**
     * Set through setMobileNumber and read only in doRequest, where it goes to PageDataLoader
     * beside verifyCode, so it must be set before the request starts.
     */
    private String mobileNumber;
    private String verifyCode;

    static{com.meituan.android.paladin.b.a("f3e7f461c452437b2504225595ed80b1");}

    public void setMobileNumber(String mobileNumber){
        this.mobileNumber=mobileNumber;
    }

    public void setVerifyCode(String verifyCode){
        this.verifyCode=verifyCode;
    }

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        SuccessCallback<User> callback=getCallback();
        // Nothing is sent when the activity is gone or no request is set; each API method reads
        // request again when the observable runs.
        if(activity!=null && request!=null){
            // Handlers are added in the order PageDataLoader, PhoneBindedResumeHandler,
            // CallbackResumeHandler; PageDataLoader takes its first number from request.mobile,
            // separately from the mobileNumber field.
            ActivityResumeHandler handler=HandlerChainBuilder.create()
                    .add(new PageDataLoader(activity,
                            request.mobile.getValue().number,
                            700,
                            verifyCode,
                            mobileNumber))
                    .add(new PhoneBindedResumeHandler(activity,this))
                    .add(new CallbackResumeHandler(activity,getCallback(),getSuccessCallback()))
                    .build();
            Observable observable=RxUtils.zipWithToken(BindMobileLoginFunc.create(this));
            RequestChain.create()
                    .withHandler(handler)
                    .withErrorHandler( buildActivityErrorHandler(activity))
                    .withFragmentManager(activity.getSupportFragmentManager())
                    .withObservable(observable)
                    .withResultCallback(callback)
                    .withFaceService(FaceCollectUtils.createFaceCollectService(activity,getSuccessCallback()))
                    .execute();
        }
    }

    /**
     * Sends 0 in the type slot; bindMobileLoginWithType is the variant that sends a chosen type
     * there.
     */
    Observable bindMobileLoginRequest(String fingerprint,String uuid){
        return ApiProvider.getAccountApi().bindmobilelogin(request.toMap(),
                0,fingerprint,uuid);

    }

    @Override
    public Observable<User> resume(final Observable<Integer> observable) {
        // Each Integer from the resumed observable is flat-mapped through a SkipClickListeners
        // created with this service.
        return observable.flatMap(SkipClickListeners.create(this));
    }

    Observable confirmBindMobile(Integer type){
        // Integer.toString turns a type of 2 into the header value "2", stored on the shared
        // request object.
        request.addHeader("confirm",ParamHolder.of(Integer.toString(type)));
        return RxUtils.zipWithToken(ModifyPresenter.create(this,type));
    }

    Observable bindMobileLoginWithType(Integer type,String fingerprint,String uuid){
        return ApiProvider.getAccountApi().bindmobilelogin(request.toMap(),type,fingerprint,uuid);
    }
}
