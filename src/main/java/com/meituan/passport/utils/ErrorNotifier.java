package com.meituan.passport.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.dppos.R;

/**
 * Tells the user of a passport refusal the flow has no dialog for, as a toast: the service's
 * message when there is one, else the general "request failed" text with the code.
 */
public final class ErrorNotifier {

    private static final ErrorNotifier INSTANCE = new ErrorNotifier();

    public static ErrorNotifier getInstance() {
        return INSTANCE;
    }

    private ErrorNotifier() {
    }

    public void notifyError(Activity activity, int code) {
        notifyError(activity, code, null);
    }

    public void notifyError(Activity activity, int code, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String text = TextUtils.isEmpty(message)
                ? activity.getString(R.string.passport_request_failed) + "(" + code + ")" : message;
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /** A code check's answer code for the request type; 0 is a pass and tells nothing. */
    public void handleCode(Activity activity, int requestType, int code) {
        if (code != 0) {
            notifyError(activity, code);
        }
    }
}
