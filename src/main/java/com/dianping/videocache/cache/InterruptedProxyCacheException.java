/*
 * ProxyCacheException subtype for interruption; ProxyCache.onError logs it at debug level rather
 * than as an error, so a stopped load is not reported as a failure.
 */
package com.dianping.videocache.cache;

public class InterruptedProxyCacheException extends ProxyCacheException {

    static {
        com.meituan.android.paladin.b.a("a94a0ea57cc41a08fa510fa1991a2dab");
    }

    public InterruptedProxyCacheException(String message) {
        super(message);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedProxyCacheException(Throwable cause) {
        super(cause);
    }

}
