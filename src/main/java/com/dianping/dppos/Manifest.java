/*
 * Holds permission names as string constants: three are standard Android permissions and the rest
 * are app-specific names under the package's own prefix; the static block makes one call with a
 * fixed string when the class loads.
 */
package com.dianping.dppos;

import com.meituan.android.paladin.b;

public final class Manifest {
    static {
        b.a("8f65ae67fc3fe2a206d3ff48440384ef");
    }

    public static final class permission {
        public static final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
        public static final String C2D_MESSAGE = "com.dianping.dppos.permission.C2D_MESSAGE";
        public static final String INTERNET = "android.permission.INTERNET";
        public static final String MESSAGE = "com.dianping.dppos.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dianping.dppos.permission.MIPUSH_RECEIVE";
    }
}
