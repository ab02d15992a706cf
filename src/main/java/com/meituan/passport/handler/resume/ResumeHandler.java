package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.CrashMonitor;
import com.meituan.passport.handler.exception.YodaErrorHandler;

import rx.Observable;
import rx.subjects.ReplaySubject;

/**
 * Resumes a request the service refused until a risk verification is passed: the refusal's request
 * code (YodaErrorHandler) starts the verification, and once it is passed the provider builds the
 * request again with the verification's request and response codes; that request's outcome is the
 * outcome. Closing the verification ends the request with code 2, a failed one with code 3.
 */
public class ResumeHandler<T> extends ActivityResumeHandler<T> {

    /** Builds the request again from the passed verification's request and response codes. */
    public interface ResumeRequestProvider {
        Observable provide(String requestCode, String responseCode);
    }

    private final ResumeRequestProvider provider;

    public ResumeHandler(FragmentActivity activity, ResumeRequestProvider provider) {
        super(activity);
        this.provider = provider;
    }

    @Override
    public Observable<T> handleApiError(final ApiException error, final FragmentActivity activity) {
        final ReplaySubject<T> result = ReplaySubject.create();
        Throwable remain = new YodaErrorHandler(activity, new YodaErrorHandler.YodaCallback() {
            @Override
            public void onVerify(String requestCode, String scene) {
                verify(error, activity, requestCode, result);
            }
        }).handle(error);
        return remain == null ? result : Observable.<T>error(remain);
    }

    @SuppressWarnings("unchecked")
    private void verify(ApiException error, FragmentActivity activity, String requestCode, final ReplaySubject<T> result) {
        if (TextUtils.isEmpty(requestCode) || provider == null) {
            result.onError(error);
            return;
        }
        CrashMonitor.getInstance().report(error);
        try {
            YodaConfirm.create(activity, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    ((Observable<T>) provider.provide(requestCode, responseCode)).subscribe(result);
                }

                @Override
                public void onCancel(String requestCode) {
                    result.onError(new ApiException("", 2, ""));
                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error yodaError) {
                    result.onError(new ApiException("", 3, ""));
                }
            }).start(requestCode);
        } catch (Exception e) {
            result.onError(error);
        }
    }
}
