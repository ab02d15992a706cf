/*
 * Holds only a log tag constant and a call run once at class initialization.
 */
package com.dianping.imagemanager.image.cache;

import com.meituan.android.paladin.b;

public class DiskCacheFactory {
    private static final String TAG = "DiskCacheFactory";

    static {
        b.a("546196e4e76d94f54277975a34c98097");
    }
}
