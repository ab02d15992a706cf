/*
 * Public mutable set of slide bar look settings: rounding, gradient, color as a string, size and
 * title wrapping. Width and height start at -1.
 */
package com.dianping.picassomodule.widget.tab;

import android.graphics.drawable.GradientDrawable;

import com.meituan.android.paladin.PaladinResources;

public class SlideBarStyle {
    static {
        PaladinResources.record("50f7cfcbc412a58cca27cf7ec483489d");
    }

    public boolean isSlideBarRounded;
    public GradientDrawable slideBarGradient;
    public String slideBarColor;
    public int slideBarWidth = -1;
    public int slideBarHeight = -1;
    public boolean slideBarWrapTitle = false;
}
