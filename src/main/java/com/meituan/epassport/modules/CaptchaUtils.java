/*
 * Recovers from an account-login error by running the captcha flow. It hides the progress
 * indicator and hands the error to BizErrorHelper.captchaErrorResume. When a captcha code and
 * token are supplied, it retries loginWithAccount with them added to the same parameter map. The
 * retry is subscribed on the IO scheduler and passed through RxTransformer.handleResumeResult. The
 * second overload also records the original server error in an ErrorEnvelope.
 */
package com.meituan.epassport.modules;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CaptchaUtils {

    static {
        b.a("977a986fde96bb1a74822cbe8b579c8e");
    }

    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView view, Throwable e, Map<String, String> map) {
        view.showProgress(false);
        return BizErrorHelper.captchaErrorResume(view, e, 1, (captchaCode, captchaVToken) -> {
            // The caller's map is changed in place, so it keeps the captcha entries afterwards,
            // and each later attempt overwrites them.
            map.put("captcha_v_token", captchaVToken);
            map.put("captcha_code", captchaCode);
            return ApiHelper.getInstance().loginWithAccount(map).compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io());
        });
    }

    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView view, Throwable e, final Map<String, String> map, ErrorEnvelope errorEnvelope) {
        view.showProgress(false);
        return BizErrorHelper.captchaErrorResume(view, e, 1, (captchaCode, captchaVToken) -> {
            map.put("captcha_v_token", captchaVToken);
            map.put("captcha_code", captchaCode);
            // The cast runs only when the callback fires, and it requires e to be a
            // ServerException. Any other Throwable would throw ClassCastException here.
            ServerException serverException = (ServerException) e;
            if (null != errorEnvelope) {
                errorEnvelope.setErrorCode(serverException.code);
                errorEnvelope.setErrorMessage(serverException.message);
                // The envelope gets the original error's code and message and is marked consumed
                // before the retry request is built.
                errorEnvelope.setComsumed(true);
            }
            return ApiHelper.getInstance().loginWithAccount(map).compose(RxTransformer.handleResumeResult()).subscribeOn(Schedulers.io());
        });
    }
}
