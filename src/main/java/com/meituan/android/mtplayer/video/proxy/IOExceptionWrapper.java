/*
 * Checked exception carrying a message and optional cause; it extends Exception, not IOException,
 * so catch blocks for IOException do not catch it.
 */
package com.meituan.android.mtplayer.video.proxy;

import com.meituan.android.paladin.Paladin;

/**
 * 对{@link java.io.IOException}的包装，也可简单地等同IOException.
 */
public class IOExceptionWrapper extends Exception {
    static {
        Paladin.record("2c1cc15556cb0b9e61dfa9be750dc08c");
    }

    public IOExceptionWrapper(String detailMessage) {
        super(detailMessage);
    }

    public IOExceptionWrapper(String message, Throwable cause) {
        super(message, cause);
    }
}
