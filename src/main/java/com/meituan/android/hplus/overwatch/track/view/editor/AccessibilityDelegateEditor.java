/*
 * Installs the shared AccessibilityEventTracker as the accessibility delegate of every visited
 * view, replacing any delegate the view already had.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.view.View;

import com.meituan.android.hplus.overwatch.track.view.AccessibilityEventTracker;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;

public class AccessibilityDelegateEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("835300b5ddaa3540d9d3b51ac2d0be17");
    }

    @Override
    public void visit(View view) {
        view.setAccessibilityDelegate(AccessibilityEventTracker.getInstance());
    }
}
