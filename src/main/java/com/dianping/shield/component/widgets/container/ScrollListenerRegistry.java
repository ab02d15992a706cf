/*
 * Lets callers add and remove RecyclerView scroll listeners through one shared contract.
 */
package com.dianping.shield.component.widgets.container;

import android.support.v7.widget.RecyclerView;

public interface ScrollListenerRegistry {
    void addScrollListener(RecyclerView.OnScrollListener listener);
    void removeScrollListener(RecyclerView.OnScrollListener listener);
}
