/*
 * Holds global debug settings in static fields, starting as false and null until assigned.
 */
package com.dianping.picassocontroller.debug;

public class DebugConfig {
    public static boolean debugEnabled;
    public static String debugUrl;
    public static String debugName;

    static {
        com.meituan.android.paladin.b.a("9fba6ce2f9d79f602859b8c33165a084");
    }
}
