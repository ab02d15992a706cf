/*
 * Wraps a non-IO exception as an IOException; the original is kept only in realException, not set
 * as the cause.
 */
package com.dianping.starman2.util;

import com.meituan.android.paladin.b;

import java.io.IOException;

public class FakeIOException extends IOException {
    public Exception realException;

    static {
        b.a("5499bd8b533ea1129592798b7910a265");
    }

    public FakeIOException(Exception realException) {
        this.realException = realException;
    }
}
