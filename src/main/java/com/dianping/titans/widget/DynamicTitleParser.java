package com.dianping.titans.widget;

import android.graphics.drawable.Drawable;

/**
 * Builds a page's dynamic title bar (LineTitleLayout) from the page's description; the icons the
 * description names come from a resource provider.
 */
public class DynamicTitleParser {

    /** The picture a dynamic title bar shows for an icon name ("H5_Back", "H5_Share"...); null when unknown. */
    public interface ResourceProvider {
        Drawable getDrawable(String name);
    }
}
