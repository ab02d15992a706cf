/*
 * Checked exception that aborts a download attempt and carries an integer result code in
 * errorType, which the catching task uses as its result.
 */
package com.sankuai.xm.im.download2;

class StopRequestException extends Exception {
    public int errorType;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        this.errorType = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        this.errorType = finalStatus;
    }
}
