/*
 * Requests an SMS code for binding a mobile and then starts Yoda SMS verification. doRequest first
 * builds smsRequest and yodaLoginHandler. startYodaFlow then zips YodaSmsCodeFunc into
 * bindMobileLoginCode, keeps results that carry a requestCode, and loads page data for that code.
 * Success goes to yodaCallback, which reaches handleSmsRequestCode through SmsRequestCodeCallback;
 * that fills smsRequest and calls verify2. As the VerifyListener, onSmsSuccess passes the
 * SmsResult to the caller's callback and onApiError defers to getErrorHandler().
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.request.YodaRequest;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.successcallback.CallbackSuccessSubscriber;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.yoda.YodaVerifier;

import rx.Observable;

public class YodaSmsCodeService extends BaseLoginService<MobileParams,SmsResult> implements YodaVerifier.VerifyListener {
    /**
     * Rebuilt by initSmsRequest on every doRequest; handleSmsRequestCode later fills in its
     * requestCode and action.
     */
    private YodaRequest smsRequest;
    /**
     * Cast from YodaVerifier.create with this service as listener; initSmsRequest registers the
     * listener only when the result is non-null.
     */
    private YodaVerifier.InfoVerifier yodaLoginHandler;
    private SuccessCallback<YodaResult> yodaCallback;

    static{com.meituan.android.paladin.b.a("1440a32504805b6cd60cb019b9ba82b7");}

    public YodaSmsCodeService(){
        // Created once per service instance, so every doRequest reuses the same wrapper around
        // SmsRequestCodeCallback.
        this.yodaCallback=new CallbackSuccessSubscriber(SmsRequestCodeCallback.create(this));
    }

    @Override
    protected void doRequest(){
        FragmentActivity activity=getActivity();
        // Runs before the activity check and reads request.mobile, so request must be set before
        // doRequest is called.
        initSmsRequest();
        // The flow is skipped both when the activity is gone and when it is finishing.
        if(activity!=null && !activity.isFinishing()){
            startYodaFlow(activity);
        }
    }

    private void startYodaFlow(FragmentActivity activity){
        // keep results carrying a request code, take that code and load its page data
        Observable observable=RxUtils.zipWithToken(YodaSmsCodeFunc.create(this))
                .filter(HasRequestCodeFunc.getInstance())
                .map(RequestCodeExtractFunc.getInstance())
                .flatMap(RequestCodeObservableFunc.getInstance());
        RequestChain.create()
                .withErrorHandler(buildCodedErrorHandler(activity,300))
                .withFragmentManager(activity.getSupportFragmentManager())
                .withObservable(observable)
                .withSuccessCallback(yodaCallback)
                .execute();
    }

    Observable bindMobileLoginCodeRequest(String fingerprint,String uuid){
        return ApiProvider.getAccountApi().bindMobileLoginCode(request.toMap(),fingerprint,uuid);
    }

    /**
     * Does nothing if the activity is gone or the code is null; otherwise it copies value and
     * action into smsRequest before verify2 starts.
     */
    private void handleSmsRequestCode(SmsRequestCode requestCode){
        //after sms request code acquired, start sms verify flow.
        if(getActivity()!=null && requestCode!=null){
            smsRequest.requestCode= ParamHolder.of(requestCode.value);
            smsRequest.action=requestCode.action;
            yodaLoginHandler.verify2();
        }
    }

    private void initSmsRequest(){
        smsRequest=new YodaRequest();
        smsRequest.mobile=request.mobile;
        smsRequest.flag=ParamHolder.of(false);
        yodaLoginHandler=(YodaVerifier.InfoVerifier) YodaVerifier.create(getActivity(),smsRequest,1);
        if(yodaLoginHandler!=null){
            yodaLoginHandler.setListener(this);
        }
    }

    @Override
    public boolean onApiError(ApiException e){
        ExceptionHandler errorHandler=getErrorHandler();
        // Returns true when there is no activity or no error handler; otherwise it returns
        // whatever failed(e,false) returns.
        return getActivity()==null || errorHandler==null ||
                errorHandler.failed(e,false);
    }

    @Override
    public void onSmsSuccess(SmsResult smsResult){
        SuccessCallback<SmsResult> callback=getCallback();
        // The result is dropped if the activity is gone or no callback is set.
        if(getActivity()!=null && callback!=null){
            callback.onSuccess(smsResult);
        }
    }

    /**
     * Static entry point so that SmsRequestCodeCallback can reach the private
     * handleSmsRequestCode.
     */
    static void onSmsRequestCode(YodaSmsCodeService service,SmsRequestCode requestCode){
        service.handleSmsRequestCode(requestCode);
    }

}
