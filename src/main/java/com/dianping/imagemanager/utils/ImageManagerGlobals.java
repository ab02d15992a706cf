/*
 * Static holders for a shared MApiService, a start timestamp and a ready flag that starts true;
 * nothing in this class changes them.
 */
package com.dianping.imagemanager.utils;

import com.dianping.dataservice.mapi.MApiService;

@Deprecated
public class ImageManagerGlobals {
    static {
        com.meituan.android.paladin.b.a("38f92926a88a8e4383dd7ccc241dd73c");
    }

    public static MApiService mapiService;
    /**
     * Captured in epoch milliseconds when this class is first initialized.
     */
    public static final long startTimeMillis = System.currentTimeMillis();
    public static boolean ready = true;
}
