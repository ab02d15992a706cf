/*
 * Shared color constants; the placeholder is light gray at alpha 76 of 255, about 30 percent
 * opaque.
 */
package com.sankuai.ehcore.skeleton.util;

import android.graphics.Color;

/**
 * Skeleton使用的颜色
 *
 */

public final class SkeletonColors {

    static {
        com.meituan.android.paladin.b.a("");
    }

    public static final int placeholderColor = Color.argb(76, 204, 204, 204);

    private SkeletonColors() {
    }
}
