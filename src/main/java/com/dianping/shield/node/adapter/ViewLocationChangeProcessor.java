package com.dianping.shield.node.adapter;

import com.dianping.shield.entity.ScrollDirection;

/**
 * Told when the elements of a container have moved (the container scrolled, or came into or went
 * out of sight), so it can work out again which of its elements of type T are seen.
 */
public interface ViewLocationChangeProcessor<T> {
    void onViewLocationChanged(ScrollDirection direction);
}
