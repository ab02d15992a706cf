/*
 * Error record carried through the prefetch flow as a stream item or cached result; inside this
 * package the simple name Error means this class, not java.lang.Error.
 */
package com.dianping.prefetch;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
class Error {
    public static final String NO_PREFETCH = "-1";
    public static final String REQUEST_FAIL = "-2";

    public final String code;
    public final String message;

    static {
        b.a("67a9706bcca0b2c062214eb308f6ffb1");
    }

    Error(String code, String message){
        this.code = code;
        this.message = message;
    }
}
