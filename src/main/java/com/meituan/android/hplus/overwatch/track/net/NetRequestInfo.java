/*
 * Simple key and value string pair with public mutable fields and no checks.
 */
package com.meituan.android.hplus.overwatch.track.net;

public class NetRequestInfo {
    public String key;
    public String value;

    static {
        com.meituan.android.paladin.b.a("7a7f1c30d0937def123032f5966c5c57");
    }
}
