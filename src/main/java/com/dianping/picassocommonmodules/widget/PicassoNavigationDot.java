/*
 * A horizontal, centred row of equal dots is rebuilt by setTotalDot, and every setter stores its
 * value and then repaints all dots, so the setters may be called in any order. Each dot takes the
 * drawable resource for its state when that id is non-zero, else a new oval filled with the
 * state's colour.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.picasso.PicassoUtils;

/**
 * The page dots of a LazyViewPager: one dot per page, the current one in the pressed colour (or
 * drawable), the others in the normal one.
 */
public class PicassoNavigationDot extends LinearLayout {

    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_GAP_DP = 4;

    private int currentIndex;
    /**
     * Colours are ARGB ints: opaque grey for the normal dots and opaque white for the pressed one
     * by default.
     */
    private int dotNormalColor = 0xff888888;
    private int dotPressedColor = 0xffffffff;
    /**
     * Zero means no drawable, so paint falls back to the colour for that state.
     */
    private int dotNormalId;
    private int dotPressedId;

    public PicassoNavigationDot(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTotalDot(int totalDot) {
        removeAllViews();
        int size = PicassoUtils.dip2px(getContext(), DOT_SIZE_DP);
        int gap = PicassoUtils.dip2px(getContext(), DOT_GAP_DP);
        for (int i = 0; i < totalDot; i++) {
            LayoutParams params = new LayoutParams(size, size);
            // Only the first dot has no left margin, so three dots make a row 3 × 6 + 2 × 4 = 26
            // dp wide.
            params.leftMargin = i == 0 ? 0 : gap;
            addView(new View(getContext()), params);
        }
        // The new dots have no background until they are painted.
        paint();
    }

    public void setCurrentIndex(int currentIndex) {
        // The index is not checked against the count: one outside 0..count-1 leaves every dot in
        // the normal look.
        this.currentIndex = currentIndex;
        paint();
    }

    public void setDotNormalColor(int color) {
        dotNormalColor = color;
        paint();
    }

    public void setDotPressedColor(int color) {
        dotPressedColor = color;
        paint();
    }

    public void setDotNormalId(int drawableId) {
        dotNormalId = drawableId;
        paint();
    }

    public void setDotPressedId(int drawableId) {
        dotPressedId = drawableId;
        paint();
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == currentIndex;
            int drawableId = selected ? dotPressedId : dotNormalId;
            View dot = getChildAt(i);
            // The drawable-or-colour choice is made per state, so a pressed drawable can sit
            // beside normal dots drawn as coloured ovals.
            if (drawableId != 0) {
                dot.setBackgroundResource(drawableId);
            } else {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selected ? dotPressedColor : dotNormalColor);
                dot.setBackground(circle);
            }
        }
    }
}
