/*
 * Drives SMS-code login in two phases. If the request has no request code yet, doRequest asks the
 * server for one through requestMobileLogin. SmsCodeCallback passes the reply to applySmsCode,
 * which stores the code and action on the request and starts yoda verification. If a code is
 * already present, doRequest goes straight to verification. The YodaVerifier reports back through
 * onApiError and onSmsSuccess, which route to the error handler and the SmsResult callback.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.encryption.EncryptionUtils;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorCodeHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.YodaResumeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.YodaRequest;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.successcallback.CallbackSuccessSubscriber;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.PassportModeResolver;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.yoda.YodaVerifier;

/**
 * 短信验证登录
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MobileLoginService extends BaseLoginService<YodaRequest, SmsResult> implements YodaVerifier.VerifyListener {

    /**
     * Recreated by initYoda on every doRequest, with this service as its listener.
     */
    private YodaVerifier.InfoVerifier yodaHandler;

    /**
     * Copied from request.flag in doRequest before the observable is built, then sent as 1 or 0 by
     * requestMobileLogin.
     */
    private boolean identifyConfirm;

    private SuccessCallback<YodaResult> yodaCallback;

    static {
        PaladinResources.register("c7eb0934246355ed57593047ff800ee2");
    }

    @Override
    public void setRequest(YodaRequest request) {
        super.setRequest(request);
    }




    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // initYoda runs first, so both branches, and applySmsCode later, use a verifier bound to
        // the current request.
        initYoda();
        // When the activity is gone the apply step is skipped and verify2 is called directly, even
        // with an empty request code.
        if (TextUtils.isEmpty(request.requestCode.getValue()) && activity != null) {
            // booleanValue throws if flag holds null, so the flag must be set before submit.
            identifyConfirm = request.flag.getValue().booleanValue();
            final int cookieMode = PassportModeResolver.resolveModeStrict();
            final int verifyMode = PassportModeResolver.resolveModeFromRequest(request);
            ActivityResumeHandler resumeHandler = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.builder()
                    .add(new YodaResumeHandler(activity)).build();
            // Errors meet the handler for the listed codes first, then the dialog handler with
            // code 200, then the retry handler.
            ErrorHandler errorHandler = (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                    .add(new ErrorCodeHandler(activity, getErrorHandler(), 101012, 101089,
                            101090, 101039, 101040))
                    .add(new ExceptionDialogHandler(activity, getErrorHandler(), 200))
                    .add(new ExceptionRetryHandler(activity, getErrorHandler())).build();
            rx.Observable observable = RxUtils.zipWithToken(MobileLoginApplyFunc.of(this, EncryptionUtils
                    .encryptMobile(request.mobile.getValue().number), cookieMode, verifyMode));
            // On success the SmsRequestCode reply reaches applySmsCode through SmsCodeCallback.
            yodaCallback = new CallbackSuccessSubscriber(SmsCodeCallback.of(this));
            RequestChain.create().add(errorHandler).add(resumeHandler).add(activity.getSupportFragmentManager())
                    .add(observable).add(yodaCallback).execute();
        } else {
            yodaHandler.verify2();
        }
    }

    /**
     * 请求短信
     */
    rx.Observable requestMobileLogin(String phone, int cookieMode, int verifyMode, String fingerprint, String uuid) {
        return ApiProvider.getAccountApi()
                .mobileLoginApply(phone, request.mobile.getValue().countryCode, cookieMode, verifyMode, null,
                        "", identifyConfirm ? 1 : 0, fingerprint, uuid);
    }

    private void initYoda() {
        yodaHandler = (YodaVerifier.InfoVerifier) YodaVerifier.create(getActivity(), request, 1);
        yodaHandler.setListener(this);
    }

    void applySmsCode(SmsRequestCode codeResult) {
        FragmentActivity activity = getActivity();
        // A missing host or a null reply stops here without starting verification.
        if (activity == null || codeResult == null) {
            return;
        }
        request.requestCode.setValue(codeResult.value);
        request.action = codeResult.action;
        yodaHandler.verify2();
    }

    @Override
    public boolean onApiError(ApiException e) {
        ExceptionHandler exceptionHandler = getErrorHandler();
        // Returns true when there is no host activity or no error handler; otherwise it returns
        // what failed(e, false) returns.
        return getActivity() == null || exceptionHandler == null || exceptionHandler.failed(e, false);
    }

    @Override
    public void onSmsSuccess(SmsResult result) {
        SuccessCallback<SmsResult> callback = getCallback();
        if (getActivity() == null || callback == null) {
            return;
        }
        callback.onSuccess(result);
    }
}
