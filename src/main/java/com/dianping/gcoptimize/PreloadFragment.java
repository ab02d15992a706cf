package com.dianping.gcoptimize;

/**
 * A module page's fragment that may have its mapi requests fetched ahead: whether that is on, and
 * the tab type its prefetched answers are kept under (-1: none).
 */
public interface PreloadFragment {
    boolean isPreloadEnabled();

    int getTabType();
}
