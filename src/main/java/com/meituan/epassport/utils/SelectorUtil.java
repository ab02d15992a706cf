/*
 * Builds state-based drawables and text colors in code instead of XML selectors.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.meituan.android.paladin.b;

public class SelectorUtil {
    static {
        b.a("1042c39d254117f9e597f2c8fa8591f1");
    }

    /**
     * A resource id of -1 means no drawable for that slot. StateListDrawable picks the first state
     * set the view matches, so the order below matters. A pressed, enabled view gets the pressed
     * drawable. An enabled view that is neither pressed nor focused gets normal. A disabled view
     * with a focused window gets unable. The final empty set catches everything else.
     */
    public static StateListDrawable newDrawableSelector(Context context, int idNormal, int idPressed, int idFocused, int idUnable) {

        StateListDrawable bg = new StateListDrawable();

        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
        Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);
        // View按下状态的background
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        // View可用且获取焦点时的background
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
        // View普通状态的background
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        // View获取焦点时的background
        bg.addState(new int[]{android.R.attr.state_focused}, focused);
        // 窗口获取焦点时的background
        bg.addState(new int[]{android.R.attr.state_window_focused}, unable);
        // 空状态时的background
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * The first match wins. Activated and selected gives selectedColor; selected alone gives
     * errorColor; any other state gives notSelectedColor.
     */
    public static ColorStateList newPwCircleTextSelector(int notSelectedColor, int selectedColor, int errorColor) {
        int[] colors = new int[]{
                selectedColor,
                errorColor,
                notSelectedColor
        };
        int[][] states = new int[][]{
                {android.R.attr.state_activated, android.R.attr.state_selected},
                {android.R.attr.state_selected},
                {}
        };
        return new ColorStateList(states, colors);
    }
}
