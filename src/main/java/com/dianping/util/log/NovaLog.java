/*
 * Keeps deprecated logging entry points whose methods discard every message.
 */
package com.dianping.util.log;

@Deprecated
public class NovaLog {

    public NovaLog() {
    }

    @Deprecated
    public static void i(String tag, String msg) {
    }

    @Deprecated
    public static void e(String tag, String msg) {
    }
}
