package com.dianping.merchant.main.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text view whose lines stand centred in it (the hint of the settle-in dialogs).
 */
public class CenterTextView extends TextView {

    public CenterTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
