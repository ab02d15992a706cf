package com.dianping.videoview.cache;

import com.meituan.android.paladin.b;

/**
 * {@link ProxyCacheException} that indicates some code interrupted invocation of some method of {@link HttpProxyCache}.
 *
 */
public class InterruptedProxyCacheException extends ProxyCacheException {

    static {
        b.a("5e3fa5b7de462c0f6d7019a7e338d7bf");
    }

    /**
     * HttpProxyCache.onError logs this type at debug level instead of as an error, so interruption
     * is not reported as a failure.
     */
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
