/*
 * Static wrappers that pass scroll requests on to an adapter of type a; a null adapter makes every
 * method do nothing.
 */
package com.dianping.picassomodule.utils;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.a;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;

public class ScrollHelper {

    static {
        com.meituan.android.paladin.b.a("677d0651821e7acf373a0c0334dcdeaf");
    }

    public static void scrollTo(a adapter, ScrollDirection direction) {
        // Without an orientation, horizontal is used.
        scrollTo(adapter, direction, HotZoneLocation.ScrollOrientation.HORIZONTAL);
    }

    public static void scrollTo(a adapter, ScrollDirection direction, HotZoneLocation.ScrollOrientation scrollOrientation) {
        if (adapter != null) {
            adapter.a(0, scrollOrientation, direction);
        }
    }

    public static void resetScroll(a adapter, ScrollDirection direction) {
        if (adapter != null) {
            // resetScroll and pageScroll hand on the direction with the outer prefix that
            // ScrollDirection.addOuterPrefix adds, while scrollTo passes it as given.
            direction = ScrollDirection.addOuterPrefix(direction);
            adapter.g();
            adapter.a(true);
            adapter.a(0, HotZoneLocation.ScrollOrientation.HORIZONTAL, direction);
            adapter.e();
        }
    }

    public static void pageScroll(a adapter, ScrollDirection direction) {
        if (adapter != null) {
            ScrollDirection outerDirection = ScrollDirection.addOuterPrefix(direction);
            // 判断使用的是未加前缀的原始方向
            if (direction == ScrollDirection.PAGE_BACK) {
                // PAGE_BACK leads to one adapter call before the shared steps, any other direction
                // to two.
                adapter.f();
            } else {
                adapter.d();
                adapter.f();
            }
            adapter.a(false);
            adapter.a(outerDirection);
        }
    }
}
