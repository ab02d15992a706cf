/*
 * Keeps a process-wide on/off flag that starts true and is changed through setEnabled.
 */
package com.dianping.networklog;

public class LogSwitch {
    private static boolean enabled;

    static {
        com.meituan.android.paladin.b.a("f3d47b27ada8d6e33bd32606be5d2e1f");
        enabled = true;
    }

    public static void setEnabled(boolean enabled) {
        LogSwitch.enabled = enabled;
    }
}
