package com.meituan.android.hplus.overwatch.track.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hears views being added to a tracked ViewGroup and walks each new subtree, so views added after
 * a page is tracked get their trackers too.
 */
public final class HierarchyChangeRecorder implements ViewGroup.OnHierarchyChangeListener {

    private static final HierarchyChangeRecorder INSTANCE = new HierarchyChangeRecorder();

    public static HierarchyChangeRecorder getInstance() {
        return INSTANCE;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        ViewTreeWalker.getInstance().walk(child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
