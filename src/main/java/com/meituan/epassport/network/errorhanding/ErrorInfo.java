/*
 * Plain holder for error details, filled through setters and rendered by toString as a multi-line
 * block; only appendErrorMessage has logic.
 */
package com.meituan.epassport.network.errorhanding;

import android.support.annotation.Nullable;

/**
 * 错误信息
 *
 */

public class ErrorInfo {
    static {
        com.meituan.android.paladin.b.a("0fba206c1946978aac674227a1a1f157");
    }
    private Class<?> errorClass;

    private boolean consumed;

    private String sdkVersion;

    private int errorCode;

    private String errorMessage = "";

    @Override
    public String toString() {
        return "{" + "\n" +
                " errorClass=" + errorClass + "\n" +
                " comsumed=" + consumed + "\n" +
                " sdkVersion='" + sdkVersion + "'\n" +
                " errorCode=" + errorCode + "\n" +
                " errorMessage='" + errorMessage + "'\n" +
                "}";
    }

    public void setErrorClass(Class<?> errorClass) {
        this.errorClass = errorClass;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Joins pieces with an underscore, so appending "a" then "b" gives "a_b". The first piece
     * replaces the empty start, and a null appended after text adds "_null".
     */
    public void appendErrorMessage(String errorMessage) {
        if (!isNullOrEmpty(this.errorMessage)) {
            this.errorMessage += "_" + errorMessage;
        } else {
            this.errorMessage = errorMessage;
        }
    }

    private boolean isNullOrEmpty(@Nullable CharSequence string) {
        return string == null || string.length() == 0;
    }
}
