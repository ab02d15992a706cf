package com.meituan.passport.handler.exception;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.passport.exception.ApiException;

import java.lang.ref.WeakReference;

/**
 * The error link for a refusal that needs the user's say before the flow goes on: the service
 * answers CONFIRM_CODE with its message and, in the error's data, the ticket of the step that
 * follows. The message shows in a dialog; continuing hands the ticket (empty when the service gave
 * none) to the callback. Other errors go on.
 */
public class ErrorDialogHandler extends ErrorHandler {

    /** The service's "confirm to go on" refusal. */
    public static final int CONFIRM_CODE = 101094;

    public interface ErrorCallback {
        void onResult(String data);
    }

    private final WeakReference<FragmentActivity> activityRef;
    private final ErrorCallback callback;

    public ErrorDialogHandler(FragmentActivity activity, ErrorCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    public Throwable handle(Throwable error) {
        if (!(error instanceof ApiException) || ((ApiException) error).code != CONFIRM_CODE || callback == null) {
            return error;
        }
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return error;
        }
        final ApiException apiException = (ApiException) error;
        String message = TextUtils.isEmpty(apiException.getMessage())
                ? activity.getString(R.string.passport_request_failed) : apiException.getMessage();
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.passport_continue, (dialog, which) -> callback.onResult(apiException.data))
                .show();
        return null;
    }
}
