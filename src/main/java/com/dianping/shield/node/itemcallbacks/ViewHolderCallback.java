package com.dianping.shield.node.itemcallbacks;

/**
 * A row's view maker and binder (a scroll row's), with holders of type T.
 */
public interface ViewHolderCallback<T> extends ItemViewCallback<T> {
}
