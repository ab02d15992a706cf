package com.meituan.android.paybase.password;

import com.meituan.android.paybase.retrofit.PayException;

/** Tells a wrong pay password from the pay server's other refusals. */
public final class PasswordExceptionChecker {

    /** The pay server's code for a wrong pay password (the cashier's PayErrorCode.INVALID_PASSWORD). */
    private static final int INVALID_PASSWORD = 118012;

    private PasswordExceptionChecker() {
    }

    public static boolean isPasswordErrorException(Exception exception) {
        return exception instanceof PayException && ((PayException) exception).getCode() == INVALID_PASSWORD;
    }
}
