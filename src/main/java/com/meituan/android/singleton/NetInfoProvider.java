/*
 * Exposes the current NetInfo read from a static holder, or null while that holder is absent.
 */
package com.meituan.android.singleton;

import com.meituan.android.paladin.PaladinResources;

public class NetInfoProvider {

    private static OverlayManager<com.meituan.android.base.common.util.net.NetInfo> netInfo;

    public static com.meituan.android.base.common.util.net.NetInfo getNetInfo() {
        // This null check stops getNetInfo from throwing when no holder exists, so callers must
        // handle a null result.
        if (netInfo != null) {
            return netInfo.get();
        }
        return null;
    }

    static {
        PaladinResources.register("b86fba3d624296531de719e12f541ec2");
    }
}
