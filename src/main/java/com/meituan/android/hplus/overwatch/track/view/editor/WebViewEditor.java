/*
 * Attaches the shared WebViewTouchTracker to each visited WebView. The instanceof check also lets
 * WebView subclasses through, and other views are ignored.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.view.View;
import android.webkit.WebView;

import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;
import com.meituan.android.hplus.overwatch.track.view.WebViewTouchTracker;

public class WebViewEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("2fc4fee72f79aa307cac4adc55e54593");
    }

    @Override
    public void visit(View view) {
        if (view instanceof WebView) {
            WebViewTouchTracker.getInstance().attach((WebView) view);
        }
    }
}
