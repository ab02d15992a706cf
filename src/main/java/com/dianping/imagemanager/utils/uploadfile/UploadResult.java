/*
 * Carries a status code and message for an upload; isSuccess() is true only for codes 200 through
 * 299.
 */
package com.dianping.imagemanager.utils.uploadfile;

public class UploadResult {
    private int code;
    private String message;

    static {
        com.meituan.android.paladin.b.a("e567aef54816913cc20fcadda83c9afc");
    }

    public UploadResult() {
    }

    public UploadResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Integer division: 204/100 is 2, while the 0 left by the no-argument constructor fails.
        return code / 100 == 2;
    }
}
