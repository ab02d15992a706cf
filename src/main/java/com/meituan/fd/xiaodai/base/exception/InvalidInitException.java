/*
 * Unchecked exception carrying only a message, so callers can throw it without declaring it. @Keep
 * keeps the class from shrinking.
 */
package com.meituan.fd.xiaodai.base.exception;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class InvalidInitException extends RuntimeException {

    static{
        b.a("929141db01f375d07936d9f6901461b6");
    }

    public InvalidInitException(String message) {
        super(message);
    }
}
