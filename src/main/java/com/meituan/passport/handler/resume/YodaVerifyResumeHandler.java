/*
 * Recovers a request of any type through a Yoda verification. handleApiError lets YodaErrorHandler
 * decide whether the error needs verification. If it does, the caller gets resultSubject and
 * YodaVerifyCallback later calls verifyWithYoda. That method starts YodaConfirm and ends the
 * subject with the verifier's result, an ApiException on cancel (code 2) or failure (code 3), or a
 * plain completion.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.CrashMonitor;
import com.meituan.passport.handler.exception.YodaErrorHandler;

public class YodaVerifyResumeHandler<T> extends ActivityResumeHandler<T> {

    /**
     * Shared by every error this handler takes over; once finished it cannot emit again.
     */
    private rx.subjects.PublishSubject<T> resultSubject = rx.subjects.PublishSubject.create();

    static {
        PaladinResources.register("aaf6903835cf191776d6159deaec0189");
    }

    /**
     * Receives the request code, the response code from a finished verification and the scene, in
     * that order. The stream it returns replaces the failed one.
     */
    public interface YodaVerifier<T> {
        rx.Observable<T> verify(String token, String code, String scene);
    }

    private YodaVerifier<T> verifier;

    public YodaVerifyResumeHandler(FragmentActivity activity, YodaVerifier<T> verifier) {
        super(activity);
        this.verifier = verifier;
    }

    @Override
    public rx.Observable<T> handleApiError(final ApiException error, final FragmentActivity activity) {
        Throwable remain = new YodaErrorHandler(activity, YodaVerifyCallback.create(YodaVerifyResumeHandler.this, error, activity)).handle(error);

        if (remain == null) {
            return resultSubject;
        } else {
            return rx.Observable.error(remain);
        }
    }

    void verifyWithYoda(ApiException apiError, FragmentActivity activity, String requestCode, final String scene) {
        // An empty request code completes the stream silently, with no value and no error.
        if (TextUtils.isEmpty(requestCode))
            resultSubject.onCompleted();
        else {
            CrashMonitor.getInstance().report(apiError);
            try {
                YodaConfirm.create(activity, new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String responseCode) {
                        // If the request code is empty or no verifier was given, nothing is
                        // emitted and the subject stays open.
                        if (!TextUtils.isEmpty(requestCode) && verifier != null) {
                            verifier.verify(requestCode, responseCode, scene).subscribe((rx.Observer) resultSubject);
                        }
                    }

                    // code 2: verification closed by the user
                    @Override
                    public void onCancel(String requestCode) {
                        resultSubject.onError(new ApiException("", 2, ""));
                    }

                    // code 3: verification failed
                    @Override
                    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                        resultSubject.onError(new ApiException("", 3, ""));
                    }
                }).start(requestCode);
            } catch (Exception e) {
                // Any exception from creating or starting YodaConfirm reaches the subscriber as an
                // error instead of being thrown.
                resultSubject.onError(e);
            }
        }
    }

}
