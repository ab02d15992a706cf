/*
 * Process-wide settings read by the library. appContext stays null until ensureInit runs, and
 * until then HttpLogCall skips Monitor reporting.
 */
package com.dianping.starman2;

import android.content.Context;

import com.meituan.android.paladin.b;

public class StarmanEnv {
    static {
        b.a("e979df5aa05b5ae60af3f483f2f60b6e");
    }

    public static Context appContext;
    public static String dpId = "";
    public static int catId = 1;
    /**
     * Defaults to true, so HttpLogCall appends full request and response dumps to every report.
     */
    public static boolean debug = true;

    public static void ensureInit (Context context, String dpid) {
        ensureInit(context, dpid, 1);
    }

    public static void ensureInit(Context context, String dpid, int cat) {
        // Keeps the application context; context must be non-null.
        appContext = context.getApplicationContext();
        dpId = dpid;
        catId = cat;
    }
}
