package com.dianping.shield.node.adapter.status;

import java.util.ArrayList;

/**
 * The elements of a container as its attach manager reads them: their number, each by position,
 * and the listeners told when one's attach status changes.
 */
public interface ElementList<T> {
    int size();

    T getDisplayElement(int index);

    ArrayList<ElementStatusEventListener<T>> getEventDispatcherList();
}
