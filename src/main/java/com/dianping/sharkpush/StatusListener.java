package com.dianping.sharkpush;

/**
 * Hears the push login state: 0 unavailable, 1 logging in, 2 connected, 3 server error.
 */
public interface StatusListener {
    void onStatusChanged(int status);
}
