/*
 * Checked exception whose errorType becomes downloadFile's result code, which chooses the success,
 * cancel or retry handling.
 */
package com.sankuai.xm.pub.download2;

class StopRequestException extends Exception {
    public int errorType;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        errorType = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        errorType = finalStatus;
    }
}
