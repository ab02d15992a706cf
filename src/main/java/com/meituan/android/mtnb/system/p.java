package com.meituan.android.mtnb.system;

import com.sankuai.xm.base.util.permission.PermissionUtils;

/** The bridge's permission results. */
public final class p {
    private p() {
    }

    /** Whether every permission asked for was granted (none asked: not granted). */
    public static boolean a(int[] grantResults) {
        return PermissionUtils.isAllGranted(grantResults);
    }
}
