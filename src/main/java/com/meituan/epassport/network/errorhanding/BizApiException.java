package com.meituan.epassport.network.errorhanding;

/**
 * A failed account request as the login screens show it: the cause, its code (an ErrorCode
 * category, or the server's own code) and the message to show the user. A server error's captcha
 * token, request code and verify type are handed on from it.
 */
public class BizApiException extends RuntimeException {

    private final int errorCode;
    private String showMessage;

    public BizApiException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public String getShowMessage() {
        return showMessage;
    }

    /**
     * The message to show, or the given one where there is none.
     */
    public String getShowMessage(String defaultMessage) {
        return showMessage == null || showMessage.isEmpty() ? defaultMessage : showMessage;
    }

    public String getCaptchaToken() {
        return getCause() instanceof ServerException ? ((ServerException) getCause()).getCaptchaToken() : null;
    }

    public String getRequestCode() {
        return getCause() instanceof ServerException ? ((ServerException) getCause()).getRequestCode() : null;
    }

    public String getVerifyType() {
        return getCause() instanceof ServerException ? ((ServerException) getCause()).getVerifyType() : null;
    }
}
