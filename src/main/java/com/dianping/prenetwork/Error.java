package com.dianping.prenetwork;

/**
 * A failed prefetch request as the model keeps it: its code and message.
 */
class Error {
    public final String code;
    public final String message;

    Error(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
