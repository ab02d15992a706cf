/*
 * Turns a failed request's Throwable into an Observable for recovery. Verification errors open a
 * picture captcha, a Yoda check or an SMS dialog, and other errors are re-emitted unchanged. When
 * the Yoda or SMS path starts, the returned Observable completes empty. The caller's action later
 * receives postMap with the verification result written into it. A finishing activity or a
 * non-ServerException passes the original throwable through.
 */
package com.meituan.epassport.libcore.modules.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SMSVerificationFragment;
import com.meituan.epassport.core.error.DialogFragmentProvider;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.constants.ParamsConstant;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class ErrorTransform {
    private static final String TAG = "ErrorTransform";

    static {
        b.a("19a0069c452c6856fb03e83158b69bbc");
    }

    /**
     * 检测被调用接口的错误，如需要图验或验证码则显示相应界面，否则原样返回错误
     *
     * @return 捕捉到图验、验证码之后得到的新的被订阅者
     */
    public static <T> Observable<BizApiResponse<T>> onErrorYodaVerification(FragmentActivity activity,
                                                                            Throwable throwable,
                                                                            Map<String, String> postMap,
                                                                            Action1<Map<String, String>> yodaAction) {
        //Activity容灾
        if (LifecycleUtils.isActivityFinish(activity))
            return Observable.error(throwable);
        //检查错误类型
        if (!(throwable instanceof ServerException))
            return Observable.error(throwable);
        ServerException e = (ServerException) throwable;
        // Both providers inspect the exception first. The captcha check takes priority, and the
        // Yoda builder is used only when no captcha is needed.
        PicCaptchaProvider.CaptchaMessage.Builder picBuilder = PicCaptchaProvider.isNeeded(e);
        YodaVerificationProvider.YodaMessage.Builder yodaBuilder = YodaVerificationProvider.isNeedYoda(e);
        if (picBuilder.isNeeded()) {
            return PicCaptchaProvider.onErrorPicCaptchaVerification(activity, e, postMap, yodaAction);
        } else if (yodaBuilder.isNeedYoda()) {
            // Stores the returned codes under request_code and response_code, replacing any
            // earlier pair, then hands the same map to yodaAction. Returning null satisfies the
            // callback's return type.
            yodaBuilder.responseCallback((requestCode, responseCode) -> {
                postMap.put(ParamsConstant.REQUEST_CODE, requestCode);
                postMap.put(ParamsConstant.RESPONSE_CODE, responseCode);
                if (yodaAction != null) yodaAction.call(postMap);
                return null;
            });

            //Yoda验证
            YodaVerificationProvider.YodaMessage yodaMessage = yodaBuilder.build();
            // If the verification screen cannot be opened, the failure is logged and emitted in
            // place of the original ServerException.
            try {
                YodaVerificationProvider.of(activity, yodaMessage);
            } catch (Exception e2) {
                EpassportPrint.e(TAG, e2.getMessage());
                return Observable.error(e2);
            }
            // An empty completion emits neither a response nor an error; the flow continues only
            // when the verification callback fires.
            return Observable.empty();
        } else {
            return Observable.error(e);
        }
    }



    public static Observable<BizApiResponse<User>> onErrorSMSVerification(FragmentActivity activity, Throwable throwable, Map<String, String> postMap, Action1<Map<String, String>> smsVerifyAction) {
        //Activity容灾
        if (LifecycleUtils.isActivityFinish(activity))
            return Observable.error(throwable);
        if (!(throwable instanceof ServerException))
            return Observable.error(throwable);
        ServerException serverException = (ServerException) throwable;
        // Only code 2002 opens the SMS dialog; any other server code is re-emitted.
        if (serverException.code == 2002) {
            try {
                callSMSVerificationDialog(activity, serverException, postMap, smsVerifyAction);
            } catch (EpassportException e) {
                return Observable.error(e);
            }
            return Observable.empty();
        }
        return Observable.error(serverException);

    }


    public static void callSMSVerificationDialog(FragmentActivity activity, ServerException e, Map<String, String> postMap, Action1<Map<String, String>> smsVerifyAction) throws EpassportException {
        // Copies login, password, part_key, part_type and dynamic_bg_source from postMap, plus the
        // masked mobile from the exception, into the dialog arguments under the fragment's own key
        // names. Absent keys become null entries.
        Bundle args = new Bundle();
        args.putString("login", postMap.get("login"));
        args.putString("password", postMap.get("password"));
        args.putString("maskmobile", e.getMaskMobile());
        args.putString("partKey", postMap.get("part_key"));
        args.putString("partType", postMap.get("part_type"));
        args.putString("mBgSource", postMap.get("dynamic_bg_source"));
        // The method reference evaluates smsVerifyAction immediately, so it must be non-null.
        DialogFragmentProvider.of(activity.getSupportFragmentManager(), SMSVerificationFragment.class, smsVerifyAction::call, args);
    }
}
