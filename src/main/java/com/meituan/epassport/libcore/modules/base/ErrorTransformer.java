/*
 * Turns failed EPassport requests into observables that either start a follow-up verification or
 * pass the error on. transformError chooses a picture captcha, then Yoda verification, from the
 * ServerException, while handleLoginError opens an SMS verification dialog for code 2002. When a
 * verification starts, the returned observable completes empty and the result reaches the caller
 * only through the Action1 callback, as the request parameter map plus codes. Errors that are not
 * a ServerException, or that arrive while the activity is finishing, are re-emitted unchanged.
 */
package com.meituan.epassport.libcore.modules.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SMSVerificationFragment;
import com.meituan.epassport.core.error.DialogFragmentShower;
import com.meituan.epassport.core.error.PicCaptchaHelper;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.EpassportPrint;

import java.util.Map;

import rx.functions.Action1;

public class ErrorTransformer {

    static {
        com.meituan.android.paladin.b.a("19a0069c452c6856fb03e83158b69bbc");
    }

    public static <T> rx.Observable<BizApiResponse<T>> transformError(final FragmentActivity activity,
                                                             Throwable throwable,
                                                             final Map<String, String> map,
                                                             final Action1<Map<String, String>> callback) {
        // A finishing activity cannot host a verification UI, so the throwable passes through as
        // is.
        if (LifecycleUtils.isActivityFinish(activity)) {
            return rx.Observable.error(throwable);
        }
        if (!(throwable instanceof ServerException)) {
            return rx.Observable.error(throwable);
        }
        final ServerException serverException = (ServerException) throwable;

        PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder captchaConfigBuilder = PicCaptchaHelper.buildCaptchaConfig(serverException);
        YodaVerifier.YodaConfig.YodaConfigBuilder yodaConfigBuilder = YodaVerifier.buildYodaConfig(serverException);
        // The captcha check runs first, so a response that calls for both a captcha and Yoda gets
        // only the captcha flow.
        if (captchaConfigBuilder.isRequired()) {
            return PicCaptchaHelper.handleCaptchaError(activity, serverException, map, callback);
        } else {
            if (yodaConfigBuilder.isRequired()) {
                // The Yoda result is written into this same map under request_code and
                // response_code before the callback fires; see reportResult.
                yodaConfigBuilder.withResponseCallback(MapCallbackFunc.create(map, callback));
                YodaVerifier.YodaConfig yodaConfig = yodaConfigBuilder.build();
                try {
                    YodaVerifier.verify(activity, yodaConfig);
                } catch (Exception e) {
                    EpassportPrint.e("ErrorTransform", e.getMessage());
                    return rx.Observable.error(e);
                }
                // Empty completes without emitting, so downstream sees neither a response nor an
                // error while verification is pending; a failure to start verify is emitted
                // instead.
                return rx.Observable.empty();
            } else {
                return rx.Observable.error(serverException);
            }
        }
    }

    /**
     * Mutates the caller's map in place, overwriting earlier codes, and returns null only to fill
     * the Void result of Func2. With a null callback the codes are just recorded.
     */
    static Void reportResult(Map map, Action1 callback, String requestCode, String responseCode) {
        map.put("request_code", requestCode);
        map.put("response_code", responseCode);
        if (callback != null) {
            callback.call(map);
        }
        return null;
    }

    /**
     * 登录错误处理
     */
    public static rx.Observable<BizApiResponse<User>> handleLoginError(FragmentActivity activity, Throwable error, Map<String, String> params, Action1<Map<String, String>> callback) {
        if (LifecycleUtils.isActivityFinish(activity))
            return rx.Observable.error(error);
        // Only code 2002 starts SMS verification; any other error, ServerException or not, is
        // re-emitted.
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            // 2002: 需要短信验证
            if (serverException.code == 2002) {
                try {
                    showSmsVerification(activity, serverException, params, callback);
                } catch (EpassportException e) {
                    return rx.Observable.error(e);
                }
                return rx.Observable.empty();
            }
        }

        return rx.Observable.error(error);
    }

    /**
     * Copies params into the argument keys the SMS dialog reads, renaming part_key to partKey,
     * part_type to partType and dynamic_bg_source to mBgSource; a missing key stores null. The
     * dialog result reaches callback through DialogResultAdapter. This method does not check
     * whether the activity is finishing.
     */
    public static void showSmsVerification(FragmentActivity activity, ServerException serverException, Map<String, String> params, Action1<Map<String, String>> callback) throws EpassportException {
        Bundle args = new Bundle();
        args.putString("login", params.get("login"));
        args.putString("password", params.get("password"));
        args.putString("maskmobile", serverException.getMaskMobile());
        args.putString("partKey", params.get("part_key"));
        args.putString("partType", params.get("part_type"));
        args.putString("mBgSource", params.get("dynamic_bg_source"));

        DialogFragmentShower.showDialogFragment(activity.getSupportFragmentManager(), SMSVerificationFragment.class, DialogResultAdapter.wrap(callback), args);
    }
}
