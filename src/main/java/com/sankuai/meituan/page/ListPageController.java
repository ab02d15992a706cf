/*
 * Specializes PageController with a replacement loader that also records a page key. Whenever a
 * loaded result implements Describable, its description is kept in pageKey and exposed through
 * getPageKey, and refreshData clears it before a new first load. The constructor overwrites the
 * loader built by the superclass constructor, so this loader is the one registered through
 * initLoader and restarted by refreshData and loadNextPage. Its callbacks read the scroll
 * direction from the view controller rather than from the mode argument. Otherwise they drive the
 * same loading flags, lazy adapter creation and footer update as the parent.
 */
package com.sankuai.meituan.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Call;

import java.util.List;
import java.util.Map;

class ListPageController<D, I> extends PageController<D, I> {
    /**
     * Description of the most recent Describable result; null until one arrives and again after
     * each refreshData.
     */
    private String pageKey;

    static {
        PaladinResources.register("14751b12c628abf703f21004f05b3fbf");
    }

    ListPageController(Context context, PagedDataSource dataSouce, PullToRefreshViewCreator viewCreator,
                       LoadNextPageListener nextPageListener, int viewType, LoaderManager loaderManager, int mode, boolean canPullToRefresh) {
        super(context, dataSouce, viewCreator, nextPageListener, loaderManager, mode, canPullToRefresh, viewType);
        // Replaces the loader created in the superclass initialize; here the second argument is
        // always true whatever the mode, and these callbacks never change the state code the
        // parent reports.
        loader = new PagedLoader<D>(context, true) {

            @Override
            public Call<D> buildCall(int id, Bundle args, Map<String, String> params) {
                if (stateListener != null) {
                    stateListener.onCreateCall(id, args, params);
                }
                // Marks a request in flight so PageController.loadNextPage will not restart the
                // loader until completeLoad clears it.
                loading = true;
                return dataSource.buildRequest(params);
            }

            @Override
            public void onLoadFinished(Loader loader, D data) {
                // Only Describable results change pageKey; any other result leaves the previous
                // key in place.
                if (data != null && data instanceof Describable) {
                    ListPageController.this.pageKey = ((Describable) data).getDescription();
                }

                if (stateListener != null) {
                    stateListener.onSuccess(loader, getData());
                }
                // Runs before the data is handed out so the adapter exists when items are set
                // below.
                completeLoad();
                // Direction 1 makes the data source reverse its list; the same value decides the
                // scroll adjustment at the end.
                dataSource.setReverse(viewManager.getDirection() == 1);
                if (dataListener != null) {
                    dataListener.onLoadFinished(loader, getData());
                } else {
                    List<I> list = dataSource.loadList(getData());
                    if (list != null && !list.isEmpty() && listAdapter != null) {
                        listAdapter.setItems(list);
                    }
                }
                updateFooterState();
                // With direction 1 the list selects count - loadedCount - 1; for example 50 rows
                // with loadedCount 20 selects row 29.
                if (viewManager.getDirection() == 1) {
                    viewManager.getListContent().setSelection(
                            viewManager.getListContent().getCount() - viewManager.loadedCount - 1);
                }
            }

            @Override
            public void onLoadFailed(Loader loader, Throwable exception) {
                completeLoad();
                if (stateListener != null) {
                    stateListener.onFailure(loader, exception, getOffset() > 0);
                }
                // The failure footer appears only for a later page (offset above 0) with a
                // non-null exception; a failed first page is left to the state listener.
                if (getOffset() > 0 && exception != null) {
                    viewManager.showFailure();
                }
            }

            private void completeLoad() {
                // viewType here is the constructor argument captured by this anonymous class,
                // because the parent's field of that name is private.
                if (viewType == PagedListFragment.TYPE_LISTVIEW) {
                    if (refreshing) {
                        viewManager.getListView().onRefreshComplete();
                        refreshing = false;
                    }
                    loading = false;
                    if (listAdapter == null) {
                        listAdapter = dataSource.createPageAdapter();
                        if (listAdapter != null) {
                            if (dataListener != null) {
                                dataListener.resetListAdapter(listAdapter);
                            } else {
                                viewManager.getListContent().setAdapter(listAdapter);
                            }
                        }
                    }

                } else if (viewType == PagedListFragment.TYPE_RECYCLERVIEW) {
                    if (refreshing) {
                        viewManager.getRecyclerView().onRefreshComplete();
                        refreshing = false;
                    }
                    loading = false;
                    if (recyclerAdapter == null) {
                        recyclerAdapter = dataSource.createRecyclerAdapter();
                        if (recyclerAdapter != null) {
                            if (dataListener != null) {
                                dataListener.resetRecyclerViewAdapter(recyclerAdapter);
                            } else {
                                viewManager.getRecyclerViewCompat().setAdapter2(recyclerAdapter);
                            }
                        }
                    }

                }
            }

        };
    }

    public String getPageKey() {
        return pageKey;
    }

    @Override
    public void refreshData() {
        // Cleared before the reload so getPageKey does not return the previous result's key while
        // the new first page is loading.
        pageKey = null;
        super.refreshData();
    }
}
