package com.dianping.picassomodule.widget.tab;

import android.view.View;

/** Hears a tab of a tab bar being selected: its index, its view and why. */
public interface OnTabClickListener {
    /** A listener that needs no reason hears the index and the view alone. */
    default void onTabClick(int index, View view, TabSelectReason reason) {
        onTabClick(index, view);
    }

    default void onTabClick(int index, View view) {
    }
}
