package com.meituan.fd.xiaodai.base.model;

/**
 * The loan server's answer: its code, its message on failure, and the data on success.
 */
public class NetResponse<D> {
    public int code;
    public String message;
    public D data;

    /** What a failed call hands its callback: the server's code and message. */
    public static class ErrorBean {
        private final int code;
        private final String message;

        public ErrorBean(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
