package com.dianping.networklog;

/**
 * Hears how the log store's operations went: the operation and its status code.
 */
public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
