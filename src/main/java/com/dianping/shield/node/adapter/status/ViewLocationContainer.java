package com.dianping.shield.node.adapter.status;

import android.graphics.Rect;

import com.dianping.shield.node.adapter.AbstractAttachManager;

import java.util.ArrayList;

/**
 * A view that holds a row's views (a scroll or grid container): the rectangle of its edges, that
 * its views are measured against, and the managers told when its views move.
 */
public interface ViewLocationContainer {
    Rect getContainerEdgeRect();

    void setViewLocationProcessors(ArrayList<AbstractAttachManager<?>> processors);
}
