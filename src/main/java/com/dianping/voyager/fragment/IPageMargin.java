/*
 * Lets a page report its margins as a Rect for callers to lay out against.
 */
package com.dianping.voyager.fragment;

import android.graphics.Rect;

public interface IPageMargin {
    Rect getPageMargin();
}
