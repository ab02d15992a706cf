package com.dianping.titans.ui;

/**
 * A title bar whose colours a page may change (setNavigationBar): its background and its title's colour.
 */
public interface ColorTitleBarHost extends TitleBarHost {
    /** The bar's background colour now (0 when it has none of its own). */
    int getBackgroundColor();
}
