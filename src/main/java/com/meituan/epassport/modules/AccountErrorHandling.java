/*
 * Provides captcha-retry handling for account login errors. Each public entry point hides the
 * progress indicator, then passes the error to ErrorHandler.retryOnCaptchaError together with a
 * Func2. Given a captcha code and token, that Func2 calls back into retryWithCaptcha or
 * retryWithCaptchaAndCallback. Both retry methods add the captcha fields to the same parameter map
 * and resend the account login on the io scheduler. The callback variant also copies the server's
 * code and message into an ErrorInfo before retrying.
 */
package com.meituan.epassport.modules;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.network.errorhanding.ErrorInfo;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 帐号服务的错误处理函数
 */
@Deprecated
public class AccountErrorHandling {

    static {
        PaladinResources.register("977a986fde96bb1a74822cbe8b579c8e");
    }

    /**
     * 处理登录接口的错误
     *
     * @param baseView BaseView
     * @param error    原始错误
     * @param parameters 输入参数
     * @return 登录动作的罗辑Observable
     */
    public static Observable<BizApiResponse<User>> handleLoginError(final BaseView baseView,
                                                                    final Throwable error, final Map<String, String> parameters) {
        // Progress is hidden first, before ErrorHandler takes over, whichever path it then
        // chooses.
        baseView.showProgress(false);
        return ErrorHandler.retryOnCaptchaError(baseView, error, 1, CaptchaLoginFunc
                .create(parameters));
    }

    /**
     * 使用验证码重试错误
     *
     * @param params       参数
     * @param captchaCode  验证码
     * @param captchaToken 验证码
     * @return 重试任务
     */
    static Observable retryWithCaptcha(final Map params, final String captchaCode, final String captchaToken) {
        // Writes into the caller's map, so the captcha fields stay there after the retry; a second
        // retry overwrites them, and AddAccountPresenter clears the map before its next login.
        params.put("captcha_v_token", captchaToken);
        params.put("captcha_code", captchaCode);
        // The retry passes through the same passThroughTransformer as the presenter's main chain,
        // and subscribeOn(io) sends the request off the calling thread.
        return EPassportApiClient.getInstance().loginWithAccount(params)
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .subscribeOn(Schedulers.io());
    }

    /**
     * 处理登录接口的错误
     *
     * @param baseView     BaseView
     * @param error        原始错误
     * @param parameters   输入参数
     * @param errorInfo    用于回显服务器端返回码及错误消息
     * @return 登录动作的罗辑Observable
     */
    public static Observable<BizApiResponse<User>> handleLoginErrorWithCallback(final BaseView baseView,
                                                                                final Throwable error, final Map<String, String> parameters, final ErrorInfo errorInfo) {
        baseView.showProgress(false);
        return ErrorHandler.retryOnCaptchaError(baseView, error, 1, CaptchaErrorLoginFunc
                .create(parameters, error, errorInfo));
    }

    /**
     * 使用验证码重试错误并传递错误码和消息
     *
     * @param params       参数
     * @param error        原始错误
     * @param errorInfo    错误消息回调
     * @param captchaCode  验证码
     * @param captchaToken 验证码
     * @return 重试任务
     */
    static Observable retryWithCaptchaAndCallback(final Map params, final Throwable error, final ErrorInfo errorInfo, final String captchaCode, final String captchaToken) {
        params.put("captcha_v_token", captchaToken);
        params.put("captcha_code", captchaCode);
        // error must be a ServerException, because it is cast here even when errorInfo is null;
        // errorInfo is filled before the retry request is built, so it keeps the failed attempt's
        // code whether or not the retry succeeds.
        final ServerException serverException = (ServerException) error;
        if (errorInfo != null) {
            errorInfo.setErrorCode(serverException.code);
            errorInfo.appendErrorMessage(serverException.message);
            // The message is appended, not replaced, so repeated retries with the same ErrorInfo
            // collect every message; the consumed flag is set each time.
            errorInfo.setConsumed(true);
        }
        return EPassportApiClient.getInstance().loginWithAccount(params)
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .subscribeOn(Schedulers.io());
    }

}
