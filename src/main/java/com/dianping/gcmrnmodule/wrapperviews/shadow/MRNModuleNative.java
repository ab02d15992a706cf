/*
 * Declares static native methods that take node handles as long values, to clear or mark a child's
 * parent and flag a node's new-layout state.
 */
package com.dianping.gcmrnmodule.wrapperviews.shadow;

import com.meituan.android.soloader.SoLoader;

public class MRNModuleNative {
    static {
        com.meituan.android.paladin.b.a("d20db700779e24375ff0ecc21c666647");
        SoLoader.b("mrnmodule-jni");
    }

    public static native void mrnmoduleYogaRemoveParent(long child);

    public static native void mrnmoduleYogaMarkParent(long child, long parent);

    public static native void mrnmoduleYogaMarkNewLayout(long nodeId, boolean newLayout);
}
