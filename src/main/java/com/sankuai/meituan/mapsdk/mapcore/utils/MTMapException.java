/*
 * Builds a map error from one message text and exposes it as a numeric code plus a message. Text
 * shaped as code:message is split into both parts, while other text is matched against the known
 * message constants.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import com.meituan.android.paladin.b;

public class MTMapException extends Exception {

    public final static int ERROR_CODE_UNKNOWN = -1;
    public final static int ERROR_CODE_NETWORK = -2;
    public final static int ERROR_CODE_JSON = -3;
    public final static int ERROR_CODE_SDK_TYPE_ERROR = -4;

    public final static String ERROR_MSG_UNKNOWN = "其他错误";
    public final static String ERROR_MSG_NETWORK = "网络异常";
    public final static String ERROR_MSG_JSON = "json解析异常";
    public final static String ERROR_MSG_SDK_TYPE_ERROR = "SDK底图切换异常";

    private String errorMsg;
    private int errorCode;

    static {
        b.a("d01d0f39c64af0356d59fe0fc9ba1686");
    }

    /**
     * This assignment changes only the parameter, and the fields are set inside parseErrorMsg; a
     * null message therefore ends as code -1 with an empty message.
     */
    public MTMapException(String errorMsg) {
        errorMsg = errorMsg == null ? "" : errorMsg;
        parseErrorMsg(errorMsg);
    }

    /**
     * Maps one of the three known message constants to its code; the default keeps the whole text
     * as the message with ERROR_CODE_UNKNOWN.
     */
    private void checkCode(String code) {
        switch (code) {
            case ERROR_MSG_NETWORK:
                errorCode = ERROR_CODE_NETWORK;
                errorMsg = ERROR_MSG_NETWORK;
                break;
            case ERROR_MSG_JSON:
                errorCode = ERROR_CODE_JSON;
                errorMsg = ERROR_MSG_JSON;
                break;
            case ERROR_MSG_SDK_TYPE_ERROR:
                errorCode = ERROR_CODE_SDK_TYPE_ERROR;
                errorMsg = ERROR_MSG_SDK_TYPE_ERROR;
                break;
            default:
                errorCode = ERROR_CODE_UNKNOWN;
                errorMsg = code;
                break;
        }
    }

    private void parseErrorMsg(String errorMsg) {
        // Exactly two parts are needed: "-2:timeout" gives code -2 and message timeout, and
        // "abc:x" gives code -1 and message x. split drops trailing empty parts, so "5:" yields
        // one part and goes to checkCode, as does "a:b:c".
        String[] errs = errorMsg.split(":");
        if (errs == null || errs.length != 2) {
            checkCode(errorMsg);
            return;
        }

        try {
            this.errorCode = Integer.parseInt(errs[0]);
        } catch (NumberFormatException e) {
            this.errorCode = ERROR_CODE_UNKNOWN;
        }

        this.errorMsg = errs[1];
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "MTMapException{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
