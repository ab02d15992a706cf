package com.meituan.android.paybase.retrofit;

/**
 * The pay server's refusal as paybase's pages read it: its code, its message, how serious it is
 * (level), and the error code shown with it.
 */
public class PayException extends Exception {

    private final int code;
    private final int level;
    private final String errorCodeStr;

    public PayException(int code, String message, int level, String errorCodeStr) {
        super(message);
        this.code = code;
        this.level = level;
        this.errorCodeStr = errorCodeStr;
    }

    public int getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public String getErrorCodeStr() {
        return errorCodeStr;
    }
}
