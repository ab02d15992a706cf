package com.meituan.android.mtnb.system;

import android.content.pm.PackageManager;

/** The bridge's permission results. */
public final class p {
    private p() {
    }

    /** Whether every permission asked for was granted (none asked: not granted). */
    public static boolean a(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
