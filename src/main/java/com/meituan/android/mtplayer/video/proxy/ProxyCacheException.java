/*
 * Checked exception for proxy failures. The cause-only constructor uses a fixed placeholder
 * message rather than the cause's own text.
 */
package com.meituan.android.mtplayer.video.proxy;

import com.meituan.android.paladin.Paladin;

/**
 * Common exception for any proxy errors
 */
public class ProxyCacheException extends Exception {
    static {
        Paladin.record("40ecf869f79350bf9345a7ba115921ee");
    }

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error", cause);
    }
}
