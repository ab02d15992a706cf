/*
 * Picks the identity string for a media item, preferring a local identity over the root one.
 */
package com.dianping.bizcomponent.widgets.videoview.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class MediaIdentityUtil {

    static {
        b.a("7603f077408e156ad9a6fb335dd89664");
    }

    /**
     * 局部标识非空时使用局部标识，否则使用全局标识
     */
    public static final String getSubIdentity(String rootIdentity, String inIdentity) {
        // A null or empty inIdentity falls back to rootIdentity, which is returned as is even when
        // it is null.
        return !TextUtils.isEmpty(inIdentity) ? inIdentity : rootIdentity;
    }
}
