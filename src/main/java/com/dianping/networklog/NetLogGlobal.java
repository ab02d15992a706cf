/*
 * Holds a static on/off flag that starts as true, and a deprecated init that only starts Logan.
 */
package com.dianping.networklog;

import android.content.Context;

public class NetLogGlobal {
    static {
        com.meituan.android.paladin.b.a("f3d47b27ada8d6e33bd32606be5d2e1f");
    }

    /**
     * Static, so one value is shared across the process.
     */
    private static boolean isOpen = true;

    public static boolean isOpen() {
        return isOpen;
    }

    public static void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * 仅初始化Logan，callback不再使用。
     */
    @Deprecated
    public static void init(Context context, UnionidCallback callback) {
        // The callback argument is ignored.
        Logan.init(context);
    }

    public interface UnionidCallback {

        String unionid();
    }
}
