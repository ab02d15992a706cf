package com.dianping.shield.node.cellnode;

/**
 * Hears an element appear and disappear as the list moves.
 */
public interface MoveStatusEventListener<T> {
    void onAppeared(AppearanceEvent event, AppearanceDispatchData<T> data);

    void onDisappeared(AppearanceEvent event, AppearanceDispatchData<T> data);
}
