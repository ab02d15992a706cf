/*
 * Receives the outcome of a print job as a message string.
 */
package com.dianping.printer;

public interface PrintResultListener {
    public void onSuccess(String msg);

    public void onFailure(String msg);
}
