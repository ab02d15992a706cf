package com.dianping.sharkpush;

/**
 * Hears the push login state of SharkPushService: 0 unavailable, 1 logging in, 2 connected,
 * 3 server error.
 */
interface onStatusChangeListener {
    void onStatusChange(int status);
}
