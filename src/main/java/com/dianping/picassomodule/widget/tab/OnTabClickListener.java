package com.dianping.picassomodule.widget.tab;

import android.view.View;

/** Hears a tab of a tab bar being selected: its index, its view and why. */
public interface OnTabClickListener {
    void onTabClick(int index, View view, TabSelectReason reason);
}
