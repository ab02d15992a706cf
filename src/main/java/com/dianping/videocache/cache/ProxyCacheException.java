/*
 * Checked exception for proxy cache failures, such as repeated source errors, an interrupted wait
 * or a failed source close; it carries a message, a cause, or both.
 */
package com.dianping.videocache.cache;

public class ProxyCacheException extends Exception {

    static {
        com.meituan.android.paladin.b.a("a36d7b9a3a6196f5dbe5ca2aadf6de33");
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
