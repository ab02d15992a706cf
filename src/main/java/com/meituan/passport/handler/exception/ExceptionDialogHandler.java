package com.meituan.passport.handler.exception;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;

import java.lang.ref.WeakReference;

/**
 * The error link for the server's refusals (ApiException): the caller's ExceptionHandler has the
 * first say; when it has not dealt with the error, the server's message is shown in a dialog.
 * Other errors go on to the next link. code is the scene the request belongs to (100 password
 * sign-in, 200 SMS sign-in, 300 SMS code, 600 shared sign-in, 700 OAuth, 800 face), as the services
 * and their monitors name it.
 */
public class ExceptionDialogHandler extends ErrorHandler {

    private final WeakReference<FragmentActivity> activityRef;
    private final WeakReference<Fragment> fragmentRef;
    private final ExceptionHandler callback;
    final int code;

    public ExceptionDialogHandler(FragmentActivity activity, ExceptionHandler callback) {
        this(activity, callback, 0);
    }

    public ExceptionDialogHandler(FragmentActivity activity, ExceptionHandler callback, int code) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = null;
        this.callback = callback;
        this.code = code;
    }

    public ExceptionDialogHandler(Fragment fragment, ExceptionHandler callback) {
        this.activityRef = null;
        this.fragmentRef = new WeakReference<>(fragment);
        this.callback = callback;
        this.code = 0;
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
        FragmentActivity activity = activity();
        if (activity == null) {
            return error;
        }
        String message = TextUtils.isEmpty(apiException.getMessage())
                ? activity.getString(R.string.passport_request_failed) : apiException.getMessage();
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.passport_known, null)
                .show();
        return null;
    }

    /** The live, unfinished activity the dialog goes on, or null. */
    FragmentActivity activity() {
        FragmentActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
            activity = fragmentRef.get().getActivity();
        }
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
