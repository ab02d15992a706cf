/*
 * A centred LinearLayout whose first child is a spinner, so any text views added after it follow
 * the spinner.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A "loading" row: a spinner, with whatever text its layout adds.
 */
public class LoadingItem extends LinearLayout {

    public LoadingItem(Context context) {
        this(context, null);
    }

    public LoadingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // Index 0 puts the spinner ahead of every other child. The 24 dp square, for example 48 px
        // at density 2.0, fixes its size.
        addView(new ProgressBar(context), 0, new LayoutParams(size, size));
    }
}
