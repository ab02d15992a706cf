package com.meituan.passport.handler.exception;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;

/**
 * The error link for failures that never got a server answer (no network, a timeout): the user is
 * told to try again. A server refusal (ApiException) goes on to the next link unchanged.
 */
public class ExceptionRetryHandler extends ErrorHandler {

    private final ExceptionDialogHandler host;

    public ExceptionRetryHandler(FragmentActivity activity, ExceptionHandler callback) {
        this.host = new ExceptionDialogHandler(activity, callback);
    }

    public ExceptionRetryHandler(Fragment fragment, ExceptionHandler callback) {
        this.host = new ExceptionDialogHandler(fragment, callback);
    }

    @Override
    protected Throwable handle(Throwable error) {
        if (error instanceof ApiException) {
            return error;
        }
        FragmentActivity activity = host.activity();
        if (activity == null) {
            return error;
        }
        Toast.makeText(activity, R.string.passport_network_retry, Toast.LENGTH_SHORT).show();
        return null;
    }
}
