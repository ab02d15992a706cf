package com.dianping.picassomodule.widget.tab;

/** Hears a tab bar finish a layout pass in which it has a height. */
public interface OnLayoutListener {
    void onLayoutFinished();
}
