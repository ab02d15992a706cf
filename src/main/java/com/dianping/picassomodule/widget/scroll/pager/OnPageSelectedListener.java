package com.dianping.picassomodule.widget.scroll.pager;

/** Hears the page a paged scroll row shows now (its index among the real pages) and why. */
public interface OnPageSelectedListener {
    void onPageSelected(int index, PageSelectReason reason);

    /** A page told with no reason (a pager's own page change) is one the user turned. */
    default void onPageSelected(int index) {
        onPageSelected(index, PageSelectReason.USER_SCROLL);
    }
}
