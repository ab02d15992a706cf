package com.dianping.shield.node.adapter.status;

import android.graphics.Rect;

/**
 * The rectangle a container's elements are shown in, as its attach manager measures them.
 */
public interface ViewLocationRectInterface {
    Rect getActualRect();
}
