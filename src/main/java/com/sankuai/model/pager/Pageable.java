package com.sankuai.model.pager;

/**
 * A page of results that is not a List: its size is the number of items it holds, and a later
 * page is appended to the first one.
 */
public interface Pageable<T extends Pageable> {

    int size();

    T append(T other);
}
