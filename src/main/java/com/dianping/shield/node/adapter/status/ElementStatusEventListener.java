package com.dianping.shield.node.adapter.status;

import com.dianping.shield.node.cellnode.AppearanceDispatchData;

/**
 * Told when an element of a container changes its attach status (it comes into or goes out of
 * sight), with the element, its position and its old and new status.
 */
public interface ElementStatusEventListener<T> {
    void onElementStatusChanged(AppearanceDispatchData<T> data);
}
