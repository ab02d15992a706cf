package com.meituan.passport.converter;

import com.meituan.passport.exception.ApiException;

/**
 * A caller's say on a failed passport request: true when it has dealt with the error itself, so
 * the default handling (dialogs, retries) is left out. forRecover tells whether the request may
 * still be recovered (a retry, a verification) after this call.
 */
public interface ExceptionHandler {
    boolean failed(ApiException ex, boolean forRecover);
}
