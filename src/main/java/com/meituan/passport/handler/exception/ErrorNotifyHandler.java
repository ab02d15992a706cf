package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.ErrorNotifier;

import java.lang.ref.WeakReference;

/**
 * The last error link of a shared sign-in: a refusal the links before it left is told to the
 * caller, and when the caller does not deal with it, noted by the ErrorNotifier as a toast.
 */
public class ErrorNotifyHandler extends ErrorHandler {

    private final WeakReference<FragmentActivity> activityRef;
    private final ExceptionHandler callback;

    public ErrorNotifyHandler(FragmentActivity activity, ExceptionHandler callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    protected Throwable handle(Throwable error) {
        if (!(error instanceof ApiException)) {
            return error;
        }
        ApiException apiException = (ApiException) error;
        if (callback != null && callback.failed(apiException, false)) {
            return null;
        }
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return error;
        }
        ErrorNotifier.getInstance().notifyError(activity, apiException.code, apiException.getMessage());
        return null;
    }
}
