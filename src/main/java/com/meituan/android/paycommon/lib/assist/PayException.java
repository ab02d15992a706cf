package com.meituan.android.paycommon.lib.assist;

/**
 * A pay server's refusal: its error code, the message for the user, its level (how the screen
 * shows it: 2 an alert that leaves the pay flow, 3 a dialog, else a toast) and what else the
 * server said of it.
 */
public class PayException extends Exception {

    private final int code;
    private final int level;
    private final String extra;

    public PayException(int code, String message, int level, String extra) {
        super(message);
        this.code = code;
        this.level = level;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    /** A refusal that ends the pay flow rather than one the user can put right. */
    public boolean isSeriousError() {
        return level == 2;
    }
}
