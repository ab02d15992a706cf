package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that keeps every touch from its children: the callout's RN views then take no
 * taps; a tap on the layout goes to its marker click listener instead.
 */
class InterceptLinearLayout extends LinearLayout {
    private View.OnClickListener markerClickListener;

    InterceptLinearLayout(Context context) {
        super(context);
    }

    void setOnMakerClickListener(View.OnClickListener listener) {
        this.markerClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && markerClickListener != null) {
            markerClickListener.onClick(this);
        }
        return true;
    }
}
