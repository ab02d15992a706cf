/*
 * Holds a static share version, initialised to 1, which getVersion returns unchanged.
 */
package com.sankuai.android.share.constant;

import com.meituan.android.paladin.b;

/**
 * 分享版本号
 */
public class ShareVersion {
    static {
        b.a("13be432d6087e7e28f704cf573283d88");
    }

    private static int version = 1;

    public static int getVersion() {
        return version;
    }
}
