package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;

import rx.Observable;

/**
 * The last resume link of an OAuth bind: a refusal the links before it left is offered to the
 * caller's ExceptionHandler; when the caller has dealt with it the bind ends quietly (nothing more
 * is shown), else the refusal goes on to the error handlers.
 */
public class ResumeParams<T> extends ActivityResumeHandler<T> {

    private final ExceptionHandler exceptionHandler;

    public ResumeParams(FragmentActivity activity, SuccessCallback<T> callback, ExceptionHandler exceptionHandler) {
        super(activity);
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public Observable<T> handleApiError(ApiException error, FragmentActivity activity) {
        if (exceptionHandler != null && exceptionHandler.failed(error, true)) {
            return Observable.empty();
        }
        return Observable.error(error);
    }
}
