/*
 * Bridges YodaErrorHandler back to YodaVerifyResumeHandler. It captures the handler, the original
 * ApiException and the activity. When onVerify supplies a request code and scene, it calls
 * verifyWithYoda with all of them.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.YodaErrorHandler;

final class YodaVerifyCallback implements YodaErrorHandler.YodaCallback {

    private final YodaVerifyResumeHandler verifyHandler;
    private final ApiException error;
    private final FragmentActivity activity;

    private YodaVerifyCallback(YodaVerifyResumeHandler verifyHandler, ApiException error, FragmentActivity activity) {
        this.verifyHandler = verifyHandler;
        this.error = error;
        this.activity = activity;
    }

    public static YodaErrorHandler.YodaCallback create(YodaVerifyResumeHandler verifyHandler, ApiException error, FragmentActivity activity) {
        return new YodaVerifyCallback(verifyHandler, error, activity);
    }

    @Override
    public void onVerify(String requestCode, String scene) {
        verifyHandler.verifyWithYoda(error, activity, requestCode, scene);
    }
}
