package com.dianping.xpbinderagent;

/**
 * Stand-in for the maker's XPBinder agent (not in the tree): a scrolling view whose scroll
 * offsets, in pixels, the binder's scroll-driven animations read.
 */
public interface XPBinderScrollable {
    int getXPBinderScrollX();

    int getXPBinderScrollY();
}
