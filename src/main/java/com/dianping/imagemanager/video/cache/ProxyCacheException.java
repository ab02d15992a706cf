/*
 * Checked exception for video proxy-cache failures, built from a message, a cause, or both.
 */
package com.dianping.imagemanager.video.cache;

public class ProxyCacheException extends Exception {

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
