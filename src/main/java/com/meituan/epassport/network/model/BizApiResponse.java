package com.meituan.epassport.network.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The envelope of every /bizapi and /bizverify answer: either "data" or an "error" with its code,
 * message and what a captcha, SMS or Yoda verification needs to go on.
 */
@Keep
public class BizApiResponse<T> implements Serializable {

    private T data;
    private Error error;

    public BizApiResponse() {
    }

    public BizApiResponse(T data, Error error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The error's code, or 0 when the answer holds no error.
     */
    public int getErrorCode() {
        return error == null ? 0 : error.getCode();
    }

    /**
     * The error's message, or the given one when the server sent none.
     */
    public String getErrorMsg(String defaultMsg) {
        if (error == null || TextUtils.isEmpty(error.getMessage())) {
            return defaultMsg;
        }
        return error.getMessage();
    }

    @Keep
    public static class Error implements Serializable {
        private int code;
        private String message;
        private String captchaToken;
        private String maskMobile;
        private String requestCode;
        private String ticket;
        private VerifyTO verifyTO;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getCaptchaToken() {
            return captchaToken;
        }

        public String getMaskMobile() {
            return maskMobile;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public String getTicket() {
            return ticket;
        }

        public VerifyTO getVerifyTO() {
            return verifyTO;
        }
    }

    /**
     * The verification the server asks for: its Yoda request code and the phone it goes to.
     */
    @Keep
    public static class VerifyTO implements Serializable {
        private String verifyRequestCode;
        private String maskMobile;

        public String getVerifyRequestCode() {
            return verifyRequestCode;
        }

        public String getMaskMobile() {
            return maskMobile;
        }
    }
}
