package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;

/**
 * The error link for the refusals whose codes the caller handles itself (a wrong or expired code,
 * a number that cannot be reached): for those codes the caller's ExceptionHandler has the only
 * say, and no dialog follows; other errors go on.
 */
public class ErrorCodeHandler extends ErrorHandler {

    private final ExceptionHandler callback;
    private final int[] codes;

    public ErrorCodeHandler(FragmentActivity activity, ExceptionHandler callback, int... codes) {
        this.callback = callback;
        this.codes = codes;
    }

    @Override
    protected Throwable handle(Throwable error) {
        if (error instanceof ApiException && callback != null) {
            ApiException apiException = (ApiException) error;
            for (int code : codes) {
                if (code == apiException.code) {
                    callback.failed(apiException, false);
                    return null;
                }
            }
        }
        return error;
    }
}
