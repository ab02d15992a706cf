package com.meituan.android.mtnb.system;

import com.sankuai.xm.base.util.permission.PermissionUtils;

/** The bridge's permission results. */
public final class PermissionResults {
    private PermissionResults() {
    }

    /** Whether every permission asked for was granted (none asked: not granted). */
    public static boolean isAllGranted(int[] grantResults) {
        return PermissionUtils.isAllGranted(grantResults);
    }
}
