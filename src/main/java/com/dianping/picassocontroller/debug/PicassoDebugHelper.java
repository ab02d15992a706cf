/*
 * Static, process-wide debug settings: a connection flag plus an optional custom port and server
 * IP, null when unset.
 */
package com.dianping.picassocontroller.debug;

import com.meituan.android.paladin.b;

public class PicassoDebugHelper {
    public static boolean isDebugConnect=false;
    public static String customPort = null;


    public static String serverip = null;

    static {
        b.a("9fba6ce2f9d79f602859b8c33165a084");
    }
}
