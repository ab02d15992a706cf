package com.dianping.shield.node.itemcallbacks;

/**
 * A row's view maker and binder (a tab row's), with holders of type T.
 */
public interface ItemCallbacks<T> extends ItemViewCallback<T> {
}
