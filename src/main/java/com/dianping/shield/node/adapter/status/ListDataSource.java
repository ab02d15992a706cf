package com.dianping.shield.node.adapter.status;

/**
 * A list whose items are read by position.
 */
public interface ListDataSource<T> {
    int getCount();

    T getItem(int position);
}
