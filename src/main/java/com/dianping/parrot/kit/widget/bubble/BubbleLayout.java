/*
 * Gives a LinearLayout a rounded bubble background: one GradientDrawable with an 8 dp corner
 * radius is kept and reused, and setBubbleColor recolours it.
 */
package com.dianping.parrot.kit.widget.bubble;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bubble a chat message sits in: a rounded box in the bubble colour.
 */
public class BubbleLayout extends LinearLayout {

    private final GradientDrawable bubble = new GradientDrawable();

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 8 dp in pixels, so at density 2.0 it is 16 px.
        bubble.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        // A background from the layout attributes wins at first.
        if (getBackground() == null) {
            setBackground(bubble);
        }
    }

    public void setBubbleColor(int color) {
        bubble.setColor(color);
        // Setting the drawable again makes the coloured bubble replace any background from the
        // attributes.
        setBackground(bubble);
    }
}
