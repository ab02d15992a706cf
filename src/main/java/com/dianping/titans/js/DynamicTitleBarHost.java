package com.dianping.titans.js;

import com.dianping.titans.widget.LineTitleLayout;

/**
 * A page host whose title bar the page builds from named elements (a dynamic title bar).
 */
public interface DynamicTitleBarHost {
    /** The page's dynamic title bar; null while the page has none. */
    LineTitleLayout getTitleLayout();
}
