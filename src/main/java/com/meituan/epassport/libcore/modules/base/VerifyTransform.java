/*
 * Handles ServerException failures from the newer API by starting a YodaConfirm verification with
 * the request code carried in the exception. The listener writes the new request and response
 * codes and the second-verify flag into postMap, then passes the map to the caller's action.
 * Finishing activities and non-server errors pass the original throwable through. The SMS method
 * completes empty once code 2002 starts verification.
 */
package com.meituan.epassport.libcore.modules.base;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.libcore.constants.ParamsConstant;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class VerifyTransform {
    private static final String TAG = "VerifyTransform";

    static {
        b.a("c50e413a11041217c583a17613f4f298");
    }

    /**
     * Every path returns Observable.error. Verification is a side effect whose result reaches the
     * caller only through yodaAction.
     */
    public static <T> Observable<EPassportApiResponse<T>> onErrorYodaVerification(FragmentActivity activity,
                                                                                  Throwable throwable,
                                                                                  Map<String, String> postMap,
                                                                                  Action1<Map<String, String>> yodaAction) {
        //Activity容灾
        if (LifecycleUtils.isActivityFinish(activity))
            return Observable.error(throwable);
        //检查错误类型
        if (!(throwable instanceof ServerException)) {
            return Observable.error(throwable);
        }
        ServerException e = (ServerException) throwable;
        String requestCode = e.getRequestCode();
        // Verification needs both a verify type and a request code; if either is null or empty,
        // the error passes through unchanged.
        if (TextUtils.isEmpty(e.getVerifyType()) || TextUtils.isEmpty(requestCode)) {
            return Observable.error(throwable);
        }

        //Yoda
        try {
            YodaResponseListener yodaResponseListener = new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    // Uses the requestCode and responseCode keys rather than ErrorTransform's
                    // snake_case ones, and stores secondVerify as the string "true" or "false".
                    postMap.put(ParamsConstant.REQUEST_CODE_NEW, requestCode);
                    postMap.put(ParamsConstant.RESPONSE_CODE_NEW, responseCode);
                    postMap.put(ParamsConstant.SECOND_VERIFY, String.valueOf(e.isSecondVerify()));
                    if (yodaAction != null) {
                        yodaAction.call(postMap);
                    }

                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    e.setMessage(error.message);
                    Observable.error(e);
                }

                @Override
                public void onCancel(String s) {

                }
            };

            // start begins verification with the exception's request code, and the result arrives
            // later on the listener.
            com.meituan.android.yoda.YodaConfirm.create(activity, yodaResponseListener).start(requestCode);
        } catch (Exception e2) {
            Observable.error(e2);
        }
        return Observable.error(e);

    }

    public static Observable<EPassportApiResponse<TokenBaseModel>> onErrorSMSVerification(FragmentActivity activity,
                                                                                          Throwable throwable,
                                                                                          Map<String, String> postMap,
                                                                                          Action1<Map<String, String>> smsVerifyAction) {
        //Activity容灾
        if (LifecycleUtils.isActivityFinish(activity))
            return Observable.error(throwable);
        if (!(throwable instanceof ServerException))
            return Observable.error(throwable);
        ServerException e = (ServerException) throwable;
        // Only code 2002 takes the verification path; any other code is re-emitted.
        if (e.code == 2002) {
            try {
                // Writes the same three keys as the listener in onErrorYodaVerification, then
                // calls smsVerifyAction with the map.
                YodaResponseListener yodaResponseListener = new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String responseCode) {
                        postMap.put(ParamsConstant.REQUEST_CODE_NEW, requestCode);
                        postMap.put(ParamsConstant.RESPONSE_CODE_NEW, responseCode);
                        postMap.put(ParamsConstant.SECOND_VERIFY, String.valueOf(e.isSecondVerify()));
                        if (smsVerifyAction != null) {
                            smsVerifyAction.call(postMap);
                        }
                    }

                    @Override
                    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                        e.setMessage(error.message);
                        Observable.error(e);
                    }

                    @Override
                    public void onCancel(String s) {

                    }
                };

                // A failure to create or start verification is emitted in place of the
                // ServerException; a successful start leads to an empty completion.
                com.meituan.android.yoda.YodaConfirm.create(activity, yodaResponseListener).start(e.getRequestCode());
            } catch (Exception e2) {
                return Observable.error(e2);
            }
            return Observable.empty();
        }
        return Observable.error(e);

    }
}
