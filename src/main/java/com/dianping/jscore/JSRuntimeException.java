/*
 * Runtime exception for JS errors whose message is forced to end with a stack-trace marker through
 * getStackString.
 */
package com.dianping.jscore;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class JSRuntimeException extends RuntimeException {

    protected static final String STACK_STRING = "/***StackTrace***/";

    static {
        b.a("d460c3da351789cb5542706eb763fb6a");
    }

    @Keep
    public JSRuntimeException(String message) {
        super(JSRuntimeException.getStackString(message));
    }

    @Keep
    private static String getStackString(String message) {
        // A message that already ends with the marker is kept unchanged. The built form also ends
        // with it, so wrapping twice adds nothing.
        if (message != null && message.endsWith(STACK_STRING)) {
            return message;
        }
        return new StringBuilder().append(message).append("\n")
                .append(STACK_STRING).append("\n\n")
                .append(STACK_STRING).toString();
    }
}
