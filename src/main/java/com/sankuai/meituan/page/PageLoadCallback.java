/*
 * Lets a receiver take over binding loaded pages and installing the default adapters that
 * PageController creates on the first completed load.
 */
package com.sankuai.meituan.page;

import android.support.v4.content.Loader;

public interface PageLoadCallback<D> {
    void onLoadFinished(Loader<D> loader, D data);

    void resetListAdapter(PageListAdapter defaultAdapter);

    void resetRecyclerViewAdapter(BaseDataRecyclerViewAdapter defaultAdapter);
}
