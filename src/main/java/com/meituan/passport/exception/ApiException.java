package com.meituan.passport.exception;

/**
 * A request the passport server answered with an error: its code, its error type and the data
 * it sent with it.
 */
public class ApiException extends java.io.IOException {

    public final int code;
    public final String type;
    public String data;

    public ApiException(String message, int code, String type) {
        super(message);
        this.code = code;
        this.type = type;
    }
}
