/*
 * Sets the shared HierarchyChangeRecorder as the hierarchy-change listener of each visited
 * ViewGroup. A ViewGroup holds a single such listener, so any listener set earlier is replaced.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.hplus.overwatch.track.view.HierarchyChangeRecorder;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;

public class HierarchyChangeEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("263ee90a4d662548969d5f14fe10bccc");
    }

    @Override
    public void visit(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setOnHierarchyChangeListener(HierarchyChangeRecorder.getInstance());
        }
    }
}
