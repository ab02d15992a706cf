/*
 * Shows one ImageView per page in a centred horizontal row and marks the current position.
 * setTotalDot rebuilds the children and moveToPosition changes the marked index. Every change ends
 * in refresh, which reassigns each child's drawable from the current position. The two drawables
 * are shared by all the dots, not made per dot.
 */
package com.dianping.bizcomponent.preview.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of a pager; the dot of the current page shows the pressed look, the
 * others the normal one (by default a grey and a white disc).
 */
public class BizNavigationDot extends LinearLayout {

    /**
     * Number of dots; moveToPosition accepts only positions below it.
     */
    private int totalDot;
    private int position;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;

    public BizNavigationDot(Context context) {
        this(context, null);
    }

    public BizNavigationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        normalDrawable = disc(Color.GRAY);
        pressedDrawable = disc(Color.WHITE);
    }

    private Drawable disc(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // 6dp across, truncated to whole pixels.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        drawable.setSize(size, size);
        return drawable;
    }

    public void setTotalDot(int totalDot) {
        this.totalDot = totalDot;
        // Keeps the marked index valid when the count shrinks: going from 5 dots at position 4 to
        // 3 dots resets it to 0. A count of 0 leaves position 0 and no dots.
        if (position >= totalDot) {
            position = 0;
        }
        removeAllViews();
        // 3dp on each side, so neighbouring dots sit 6dp apart.
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < totalDot; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, 0, gap, 0);
            addView(dot, params);
        }
        refresh();
    }

    public void moveToPosition(int position) {
        // Out-of-range positions are ignored, and the current mark stays.
        if (position < 0 || position >= totalDot) {
            return;
        }
        this.position = position;
        refresh();
    }

    public int getPosition() {
        return position;
    }

    public void setDotNormalDrawable(Drawable drawable) {
        // A null drawable is ignored, and the current look is kept.
        if (drawable != null) {
            normalDrawable = drawable;
            refresh();
        }
    }

    public void setDotNormalId(int resId) {
        setDotNormalDrawable(getResources().getDrawable(resId));
    }

    public void setDotPressedDrawable(Drawable drawable) {
        if (drawable != null) {
            pressedDrawable = drawable;
            refresh();
        }
    }

    public void setDotPressedId(int resId) {
        setDotPressedDrawable(getResources().getDrawable(resId));
    }

    private void refresh() {
        // Walks the actual children rather than totalDot, so before the first setTotalDot it does
        // nothing.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i == position ? pressedDrawable : normalDrawable);
        }
    }
}
