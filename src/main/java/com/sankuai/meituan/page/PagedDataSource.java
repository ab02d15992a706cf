/*
 * Base for a paged data source: subclasses build a request from query arguments, turn each
 * response into a list of items, and supply the adapter that shows them.
 */
package com.sankuai.meituan.page;

import com.sankuai.meituan.retrofit2.Call;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class PagedDataSource<D, I> {

    private boolean reverse = false;

    public abstract PageListAdapter<I> createPageAdapter();

    public BaseDataRecyclerViewAdapter<I> createRecyclerAdapter() {
        return null;
    }

    public abstract Call<D> buildRequest(final Map<String, String> args);

    public abstract List<I> convertToList(D data);

    public final List<I> loadList(D data) {
        List<I> list = convertToList(data);
        // The list returned by convertToList is reversed in place, so the subclass's own list
        // changes; a null or empty list is returned as it is.
        if (list != null && !list.isEmpty() && this.reverse) {
            Collections.reverse(list);
        }
        return list;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

}
