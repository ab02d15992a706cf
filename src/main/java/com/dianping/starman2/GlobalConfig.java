/*
 * Process-wide mutable settings read by logging and monitoring; a null context turns off download
 * metrics in AbstractCall.
 */
package com.dianping.starman2;

import android.content.Context;

public class GlobalConfig {

    static {
        com.meituan.android.paladin.b.a("e979df5aa05b5ae60af3f483f2f60b6e");
    }

    public static Context context;
    public static String unionId = "";
    public static int appId = 1;
    public static boolean debugMode = true;

}
