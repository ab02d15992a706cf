/*
 * Static entry point for skeleton screens: createBuilder starts a SkeletonView builder bound to a
 * root container, and hide accepts a null view so callers need not check.
 */
package com.sankuai.ehcore.skeleton;

import android.view.ViewGroup;

import com.sankuai.ehcore.skeleton.view.SkeletonView;

/**
 * Skeleton管理类
 *
 */
public final class SkeletonManager {

    static {
        com.meituan.android.paladin.b.a("");
    }

    private SkeletonManager() {

    }

    public static SkeletonView.SkeletonBuilder createBuilder(ViewGroup rootView) {
        return new SkeletonView.SkeletonBuilder(rootView);
    }

    /**
     * 隐藏Skeleton
     */
    public static void hide(SkeletonView skeletonView) {
        if (skeletonView != null) {
            skeletonView.hide();
        }
    }
}
