/*
 * Proxy-cache failure that marks an interruption. HttpProxyCache.onError logs it at debug level
 * rather than as an error.
 */
package com.dianping.imagemanager.video.cache;

public class InterruptedProxyCacheException extends ProxyCacheException {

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
