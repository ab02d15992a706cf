/*
 * Builds a login retry for when an account login error asks for a captcha. Each overload first
 * hides the progress indicator and then passes the error to BizErrorHelper.captchaErrorResume with
 * a function that receives a captcha code and token. That function writes them into the caller's
 * params map and calls loginWithAccount again on the IO scheduler. The second overload also copies
 * the server error's code and message into an ErrorEnvelope and marks it consumed.
 */
package com.meituan.epassport.component.verify;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CaptchaUtils {

    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView mBaseView , Throwable errorObservable, Map<String, String> params,EPassportApi epassportApi ) {
        mBaseView.showProgress(false);
        return BizErrorHelper.captchaErrorResume(mBaseView,errorObservable, 1,(captchaCode, cToken) -> {
            // Writes into the caller's map, so the token and code remain in params after the
            // retry.
            params.put("captcha_v_token", cToken);
            params.put("captcha_code", captchaCode);
            return epassportApi.loginWithAccount(params)
                    .compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io());
        });
    }
    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView mBaseView , Throwable errorObservable, Map<String, String> params,EPassportApi epassportApi,ErrorEnvelope errorEnvelope) {
        mBaseView.showProgress(false);
        return BizErrorHelper.captchaErrorResume(mBaseView,errorObservable, 1, (captchaCode, cToken) -> {
                    params.put("captcha_v_token", cToken);
                    params.put("captcha_code", captchaCode);
                    // The cast requires the throwable to be a ServerException; any other type
                    // throws ClassCastException when the captcha is submitted.
                    ServerException serverException = (ServerException) errorObservable;
                    if(errorEnvelope != null) {
                        errorEnvelope.setErrorCode(serverException.code);
                        errorEnvelope.setErrorMessage(serverException.message);
                        // Marking the envelope consumed happens only when the captcha is
                        // submitted, not when this method is called.
                        errorEnvelope.setComsumed(true);
                    }
                    return epassportApi.loginWithAccount(params)
                            .compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io());
                }
        );
    }
}
