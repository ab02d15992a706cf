/*
 * Declares one native, argument-less method, so its library must be loaded before calling.
 */
package com.meituan.android.common.rootdetection;

import com.meituan.android.paladin.b;

class RootDetectionJni {
    static {
        b.a("35ca1b6d3e307559d0cc920750ec6375");
    }

    public static native void startRootDetection();
}
