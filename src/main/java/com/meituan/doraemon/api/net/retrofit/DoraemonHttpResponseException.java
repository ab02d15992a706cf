package com.meituan.doraemon.api.net.retrofit;

import java.io.IOException;

/**
 * A server answer that carries an error object ({code, message}) in place of data.
 */
public class DoraemonHttpResponseException extends IOException {
    private final int code;

    public DoraemonHttpResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
