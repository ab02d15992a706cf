package com.dianping.sharkpush;

/**
 * Hears the push connection's state: 0 closed, 1 connecting, 2 connected.
 */
public interface StatusListener {
    void onStatusChanged(int status);
}
