/*
 * Starts Yoda risk verification for a ServerException that carries both a verify type and a
 * request code, and reports a successful result by adding the codes to the caller's map and
 * invoking the callback. Every path returns an error observable: the incoming throwable when no
 * verification applies, otherwise the ServerException once verification has been started.
 */
package com.meituan.epassport.libcore.modules.base;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.Map;

import rx.functions.Action1;

/**
 * Yoda 风控验证
 */
public class YodaVerifyHandler {

    static {
        com.meituan.android.paladin.b.a("c50e413a11041217c583a17613f4f298");
    }

    public static <T> rx.Observable<EPassportApiResponse<T>> handleYodaVerify(final FragmentActivity activity, Throwable throwable,
                                                                     final Map<String, String> map, final Action1<Map<String, String>> callback) {
        if (LifecycleUtils.isActivityFinish(activity))
            return rx.Observable.error(throwable);

        if (!(throwable instanceof ServerException)) {
            return rx.Observable.error(throwable);
        }

        final ServerException serverException = (ServerException) throwable;

        final String requestCode = serverException.getRequestCode();
        // Without both a verify type and a request code no verification can start, so the
        // throwable passes through.
        if (TextUtils.isEmpty(serverException.getVerifyType()) || TextUtils.isEmpty(requestCode)) {
            return rx.Observable.error(throwable);
        }

        try {
            com.meituan.android.yoda.YodaConfirm.create(activity, new YodaResponseListener() {
                        @Override
                        public void onYodaResponse(String yodaRequestCode, String yodaResponseCode) {
                            // Keys here are camelCase, unlike the request_code keys written by
                            // ErrorTransformer.reportResult; secondVerify records the exception's
                            // isSecondVerify flag as a string.
                            map.put("requestCode", yodaRequestCode);
                            map.put("responseCode", yodaResponseCode);
                            map.put("secondVerify", String.valueOf(serverException.isSecondVerify()));
                            if (callback != null) {
                                callback.call(map);
                            }
                        }

                        @Override
                        public void onError(String yodaRequestCode, com.meituan.android.yoda.retrofit.Error error) {
                            serverException.setMessage(error.message);
                            rx.Observable.error(serverException);
                        }

                        @Override
                        public void onCancel(String yodaRequestCode) {

                        }
                    })
                    .start(requestCode);
        } catch (Exception e) {
            rx.Observable.error(e);
        }

        // Returned right after start, before the user responds, so subscribers see this error
        // while verification is still pending.
        return rx.Observable.error(serverException);
    }
}
