/*
 * Pairs an ErrorInfo with the parsed server error response. Callers here pass null for the
 * response when a failure is found before any request is sent.
 */
package com.meituan.android.mss.net.error;

public class ErrorResult {
    public ErrorInfo error;
    public ResponseErrorParser response;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public ErrorResult(ErrorInfo error, ResponseErrorParser response) {
        this.error = error;
        this.response = response;
    }
}
