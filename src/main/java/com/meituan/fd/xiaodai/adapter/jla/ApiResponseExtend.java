package com.meituan.fd.xiaodai.adapter.jla;

/**
 * The loan server's answer as it is sent: "status" is "success" when the call worked, with the
 * data; else "error" holds the server's code and message.
 */
public class ApiResponseExtend<D> extends BaseResponse<D> {
    public String status;
    public Error error;

    public boolean isSuccess() {
        return "success".equals(status);
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        public int code;
        public String message;
    }
}
