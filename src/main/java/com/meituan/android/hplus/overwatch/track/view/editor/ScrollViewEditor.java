/*
 * Hands each visited vertical ScrollView or HorizontalScrollView to the shared
 * ScrollViewTouchTracker. The two are separate branches because HorizontalScrollView does not
 * extend ScrollView, so each needs its own cast and attach overload.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.meituan.android.hplus.overwatch.track.view.ScrollViewTouchTracker;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;

public class ScrollViewEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("376d01241968f3ae5c3d4eacc92b85e5");
    }

    @Override
    public void visit(View view) {
        if (view instanceof ScrollView) {
            ScrollViewTouchTracker.getInstance().attach((ScrollView) view);
        } else if (view instanceof HorizontalScrollView) {
            ScrollViewTouchTracker.getInstance().attach((HorizontalScrollView) view);
        }
    }
}
