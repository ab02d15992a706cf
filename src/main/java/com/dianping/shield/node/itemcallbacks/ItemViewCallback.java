package com.dianping.shield.node.itemcallbacks;

/**
 * What makes and binds the views of a node's items, with holders of type T.
 */
public interface ItemViewCallback<T> {
}
