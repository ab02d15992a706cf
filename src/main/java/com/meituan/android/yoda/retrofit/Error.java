package com.meituan.android.yoda.retrofit;

import java.util.Map;

/**
 * An error of the verification server (its "error" object) or of the client: a code, the text to
 * show, and, where the server asks for another verification, the new request code.
 */
public class Error {

    public int code;

    public String message;

    public String requestCode;

    /** 1 once the user has been shown this error and chose how to go on. */
    public int YODErrorUserInteractionKey;

    /** Further values the server sent with the error. */
    public Map<String, Object> data;

    public Error() {
    }

    public Error(int code) {
        this.code = code;
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message='" + message + "', requestCode='" + requestCode + "'}";
    }
}
