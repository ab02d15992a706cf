/*
 * Holds a failure's category, numeric code and optional cause; each constructor sets only the
 * fields it takes, so an omitted code stays 0 and an omitted cause stays null.
 */
package com.meituan.android.mss.net.error;

public class ErrorInfo {
    private int category;
    private int code;
    private Throwable cause;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public ErrorInfo(int category, Throwable cause) {
        this.category = category;
        this.cause = cause;
    }

    public ErrorInfo(int category, int code) {
        this.category = category;
        this.code = code;
    }

    public ErrorInfo(int category, int code, Throwable cause) {
        this.category = category;
        this.code = code;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public int getCategory() {
        return category;
    }
}
