package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/**
 * The divider drawables of a cell's section headers and footers.
 */
public interface HeaderFooterProvider {
    Drawable getHeaderTopDivider(int section);

    Drawable getFooterTopDivider(int section);

    Drawable getHeaderFooterBottomDivider(int section);
}
