package com.dianping.shield.node.adapter.status;

import android.graphics.Rect;

/**
 * What watches the cells of a page as they move: it tells the rectangle of the page (the list)
 * that the cells are measured against.
 */
public interface StatusHost {
    Rect getHostRect();
}
