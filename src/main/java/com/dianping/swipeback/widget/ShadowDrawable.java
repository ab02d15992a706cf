/*
 * A GradientDrawable built from an orientation and color stops, adding nothing beyond its
 * constructor and a static initializer call.
 */
package com.dianping.swipeback.widget;

import android.graphics.drawable.GradientDrawable;

import com.meituan.android.paladin.b;

/**
 * 规范化阴影定义
 */
public class ShadowDrawable extends GradientDrawable {
    static {
        b.a("0a483303520214faf8ef5a737337f484");
    }

    public ShadowDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }
}
