/*
 * Checked exception for the proxy cache, carrying a message, a cause, or both, through the
 * standard Exception constructors.
 */
package com.dianping.videoview.cache;

import com.meituan.android.paladin.b;

public class ProxyCacheException extends Exception {
    static {
        b.a("7d2a928ba6d3f934aa407c8acbcc1b73");
    }

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super(cause);
    }
}
