/*
 * Checked exception that carries a numeric errorType beside its message, optionally with a cause.
 */
package com.sankuai.xm.login.logrep;

public class LogReportException extends Exception {
    public LogReportException(int errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public LogReportException(int errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    /**
     * Public and not final, so callers can read or overwrite it directly.
     */
    public int errorType;
}
