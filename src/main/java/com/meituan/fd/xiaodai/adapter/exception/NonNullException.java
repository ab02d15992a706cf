/*
 * Unchecked exception BasicAdapter throws when a required argument is null; @Keep protects it from
 * code shrinking.
 */
package com.meituan.fd.xiaodai.adapter.exception;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class NonNullException extends RuntimeException {
    static {
        b.a("0778da9ba466913f3f59a4d75f4f520b");
    }

    public NonNullException(String message) {
        super(message);
    }
}
