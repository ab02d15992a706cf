/*
 * Declares one native, argument-less method, so its library must be loaded before calling.
 */
package com.meituan.android.common.runtimestatus;

import com.meituan.android.paladin.b;

class RuntimeDetectJni {
    static {
        b.a("3e3fb00bd74fae4571cb2fdefcab4bba");
    }

    public static native void startRuntimeDetection();
}
