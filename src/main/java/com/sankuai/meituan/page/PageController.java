/*
 * Couples a paged data loader to a pull-to-refresh list or recycler view. initialize builds the
 * view controller first and attaches the refresh listeners. It then creates a PagedLoader whose
 * callbacks build the request through the PagedDataSource, create the adapter lazily on the first
 * completion, fill it or hand the result to a PageLoadCallback, and update the load-more footer. A
 * numeric state (0 before any request, 10 requesting, 11 succeeded, 12 failed) is reported to the
 * PageStateListener after each transition. Loads use LoaderManager id 100: initLoader first, then
 * restartLoader with a refresh flag for refreshes and without arguments for next pages,
 * coordinated through the shared loading, refreshing and destroyed flags.
 */
package com.sankuai.meituan.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.android.spawn.utils.ListUtils;
import com.sankuai.meituan.retrofit2.Call;

import java.util.List;
import java.util.Map;

public class PageController<D, I> {
    static {
        PaladinResources.register("5ccf334f49555eaf290987c0f8caeed6");
    }

    /**
     * Either PagedListFragment.TYPE_LISTVIEW or TYPE_RECYCLERVIEW; every view and adapter branch
     * below switches on it, and any other value makes those branches do nothing.
     */
    private int viewType = PagedListFragment.TYPE_LISTVIEW;
    /**
     * 0 until the first request, then 10 while requesting, 11 after success and 12 after failure,
     * as the loader callbacks set it.
     */
    private int state = 0;
    protected PagedLoader<D> loader;
    protected PagedViewController viewManager;
    protected PageStateListener<D> stateListener;
    protected PageLoadCallback<D> dataListener;
    protected PageListAdapter<I> listAdapter;
    protected BaseDataRecyclerViewAdapter recyclerAdapter;
    protected PagedDataSource<D, I> dataSource;
    protected PullToRefreshListener pullListener;
    /**
     * Set by markRefreshing before a refresh and cleared in completeLoad, the one place where the
     * pull-to-refresh animation is ended.
     */
    protected boolean refreshing;
    /**
     * True from buildCall until completeLoad; loadNextPage refuses to start another page while it
     * is set.
     */
    protected boolean loading;
    /**
     * Remembers that showLoading was already called, so updateFooterState shows the footer only on
     * the change from hidden to shown.
     */
    private boolean footerShown;
    private PullToRefreshBase.OnRefreshListener2 refreshListener;
    /**
     * Set by destroy; the loader callbacks drop any result that arrives afterwards.
     */
    private boolean destroyed;
    private LoadNextPageListener nextPageListener;
    private LoaderManager loaderManager;

    private boolean canPullToRefresh = true;

    PageController(Context context, PagedDataSource<D, I> dataSouce, PullToRefreshViewCreator viewCreator,
                          LoadNextPageListener nextPageListener, LoaderManager loaderManager, int mode, boolean canPullToRefresh, int viewType) {
        initialize(context, dataSouce, viewCreator, nextPageListener, loaderManager, mode,canPullToRefresh, viewType);
    }

    private void initialize(Context context, PagedDataSource<D, I> dataSouce, PullToRefreshViewCreator viewCreator,
                            LoadNextPageListener nextPageListener, LoaderManager loaderManager, int mode, boolean canPullToRefresh, int viewType) {
        this.viewType = viewType;
        this.canPullToRefresh = canPullToRefresh;
        this.nextPageListener = nextPageListener;
        this.loaderManager = loaderManager;
        dataSource = dataSouce;
        // The view controller must exist before the listeners and the loader below, which all
        // reach the views through it.
        viewManager = new PagedViewController(context, viewType);
        viewManager.setLoadListener(getLoadMoreListener());
        viewManager.setViewFactory(viewCreator);
        viewManager.configure(mode, canPullToRefresh);
        // A refresh listener is attached only when the matching pull-to-refresh view is non-null.
        if (viewType == PagedListFragment.TYPE_LISTVIEW && viewManager.getListView() != null) {
            viewManager.getListView().setOnRefreshListener(getRefreshListener());
        } else if (viewType == PagedListFragment.TYPE_RECYCLERVIEW && viewManager.getRecyclerView() != null) {
            viewManager.getRecyclerView().setOnRefreshListener(getRefreshListener());
        }
        loader = new PagedLoader<D>(context, mode != 2) {
            @Override
            public Call<D> buildCall(int id, Bundle args, Map<String, String> params) {
                // 请求中
                state = 10;
                // onCreateCall runs before the request is built, so a listener can show progress
                // first; PagedListFragment shows its progress bar here.
                if (stateListener != null) {
                    stateListener.onCreateCall(id, args, params);
                }
                loading = true;
                Call<D> call = dataSource.buildRequest(params);
                notifyStateChanged();
                return call;
            }

            @Override
            public void onLoadFinished(Loader loader, D data) {
                // Results arriving after destroy are ignored, so views already released through
                // the view controller are not touched.
                if (destroyed) {
                    return;
                }
                // 请求成功
                state = 11;
                if (stateListener != null) {
                    // onSuccess is told before adapters are created or filled, and it receives the
                    // loader's getData rather than the data argument.
                    stateListener.onSuccess(loader, getData());
                }
                // Creates the adapter on the first completion so the items set below have
                // somewhere to go.
                completeLoad();
                // mode 1 (pulling data upward) makes the data source reverse its list.
                dataSource.setReverse(mode == 1);
                // When a PageLoadCallback is set it binds the data itself; PagedListFragment
                // routes it through applyData into its own adapter.
                if (dataListener != null) {
                    dataListener.onLoadFinished(loader, getData());
                } else {

                    List<I> list = dataSource.loadList(getData());
                    // A null or empty page never replaces the items already shown.
                    if (!ListUtils.isNullOrEmpty(list)) {
                        if (viewType == PagedListFragment.TYPE_LISTVIEW && listAdapter != null) {
                            listAdapter.setItems(list);
                        } else if (viewType == PagedListFragment.TYPE_RECYCLERVIEW && recyclerAdapter != null) {
                            recyclerAdapter.setItems(list);
                        }
                    }

                }
                // Runs after the items are set because its decision reads the adapter's item
                // count.
                updateFooterState();
                // For upward loading the view moves to count - loadedCount - 1; with 50 items and
                // loadedCount 20 that is position 29.
                if (mode == 1) {
                    if (viewType == PagedListFragment.TYPE_LISTVIEW) {
                        viewManager.getListContent().setSelection(
                                viewManager.getListContent().getCount() - viewManager.loadedCount - 1);
                    } else if (viewType == PagedListFragment.TYPE_RECYCLERVIEW) {
                        viewManager.getRecyclerViewCompat().scrollToPosition(
                                viewManager.getRecyclerViewCompat().getAdapter().getItemCount() - viewManager.loadedCount - 1);
                    }

                }
                notifyStateChanged();
            }

            @Override
            public void onLoadFailed(Loader loader, Throwable exception) {
                if (destroyed) {
                    return;
                }
                // 请求失败
                state = 12;
                // Failure also runs completeLoad, so loading is cleared and loadNextPage is no
                // longer blocked by it.
                completeLoad();
                if (stateListener != null) {
                    // The third argument is true when the offset is above 0, that is, when a later
                    // page failed; PagedListFragment updates its empty state only when it is
                    // false.
                    stateListener.onFailure(loader, exception, getOffset() > 0);
                }
                // Only a later page that failed with an exception gets the footer failure view.
                if (getOffset() > 0 && exception != null) {
                    viewManager.showFailure();
                }
                notifyStateChanged();
            }

            private void completeLoad() {
                // The pull animation is ended only when this load was started as a refresh.
                if (refreshing) {
                    if (viewType == PagedListFragment.TYPE_LISTVIEW) {
                        viewManager.getListView().onRefreshComplete();
                    } else if (viewType == PagedListFragment.TYPE_RECYCLERVIEW) {
                        if (viewManager.getRecyclerView() != null) {
                            viewManager.getRecyclerView().onRefreshComplete();
                        }
                    }
                    refreshing = false;
                }
                loading = false;
                if (viewType == PagedListFragment.TYPE_LISTVIEW) {
                    // The adapter is created once and reused by later loads; with a
                    // PageLoadCallback, the callback decides what to install and may pass a
                    // different adapter back through setListAdapter, as
                    // PagedListFragment.resetListAdapter does.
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

    /**
     * Reports the current state to the new listener at once instead of waiting for the next
     * transition.
     */
    void setStateListener(PageStateListener<D> stateListener) {
        this.stateListener = stateListener;
        notifyStateChanged();

    }

    /**
     * Returns the view to embed: the pull-to-refresh list in list mode; in recycler mode the
     * pull-to-refresh recycler only when pull-to-refresh is enabled, else the bare
     * RecyclerViewCompat; null for any other type.
     */
    View getCurrentView() {
        if (viewType == PagedListFragment.TYPE_LISTVIEW) {
            return viewManager.getListView();
        } else if (viewType == PagedListFragment.TYPE_RECYCLERVIEW) {
            if (canPullToRefresh) {
                return viewManager.getRecyclerView();
            } else {
                return viewManager.getRecyclerViewCompat();
            }

        }


        return null;
    }

    private LoadNextPageListener getLoadMoreListener() {
        return nextPageListener;
    }

    void loadNextPage() {
        // Skips the request when the loader reports no more pages or a load is already running;
        // the null args tell it apart from a refresh.
        if (loader.getHasMore()  && !loading) {
            loaderManager.restartLoader(100, null, loader.loaderCallbacks);
        }
    }

    private PullToRefreshBase.OnRefreshListener2 getRefreshListener() {
        // Built once and reused, so bindRefreshListener attaches the same instance again; pulling
        // in either direction triggers a refresh.
        if (refreshListener == null) {
            refreshListener = new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    onRefresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    onRefresh();
                }
            };
        }
        return refreshListener;
    }

    private void notifyStateChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * Marks refreshing first so completeLoad ends the animation; a PullToRefreshListener, when
     * set, takes the place of refreshData.
     */
    void onRefresh() {
        markRefreshing();
        if (pullListener != null) {
            pullListener.onPullToRefresh();
        } else {
            refreshData();
        }
    }

    public void refreshData() {
        // Resets the view controller, then restarts loader 100 with refresh=true; restartLoader
        // discards any current load for that id and starts a new one.
        viewManager.reset();
        Bundle args = new Bundle();
        args.putBoolean("refresh", true);
        loaderManager.restartLoader(100, args, loader.loaderCallbacks);
    }

    protected void updateFooterState() {
        // The footer shows only while more pages exist and the current adapter holds at least one
        // item; an empty adapter or hasMore false hides it.
        if (loader.getHasMore() && ((viewType == PagedListFragment.TYPE_LISTVIEW && listAdapter != null && listAdapter.getCount() > 0)
                || (viewType == PagedListFragment.TYPE_RECYCLERVIEW && recyclerAdapter != null && recyclerAdapter.getItemCount() > 0))) {
            if (!footerShown) {
                footerShown = true;
                viewManager.showLoading();
            }
        } else {
            footerShown = false;
            viewManager.hideLoading();
        }
    }

    void setOnScrollListener(AbsListView.OnScrollListener listener) {
        viewManager.setScrollListener(listener);

    }

    void setRecyclerOnScrollListener(RecyclerView.OnScrollListener listener) {
        viewManager.setRecyclerScrollListener(listener);

    }

    void initLoader() {
        // initLoader reuses an existing loader for id 100 if the LoaderManager still has one,
        // whereas refreshData and loadNextPage always restart it.
        loaderManager.initLoader(100, null, loader.loaderCallbacks);
    }

    void destroy() {
        // A second call returns at once; destroyed is set only after the view controller has been
        // released.
        if (destroyed) {
            return;
        }
        if (viewManager != null) {
            viewManager.release();
            destroyed = true;
        }
    }

    void resumeLoading() {
        viewManager.commitPosition();
    }

    int getLastVisibleItemIndex() {
        return viewManager.getMaxPosition();
    }

    @Deprecated
    void setViewCreator(PullToRefreshViewCreator viewCreator) {
        viewManager.setViewFactory(viewCreator);
    }

    void setPullListener(PullToRefreshListener pullListener) {
        this.pullListener = pullListener;
    }

    void setDataListener(PageLoadCallback<D> dataListener) {
        this.dataListener = dataListener;

    }

    public int getPreStart() {
        // Offset of the previous page from the loader, or 0 when there is no loader.
        return loader != null ? loader.getLastOffset() : 0;
    }

    void bindRefreshListener() {
        // Only the list view is rebound; a recycler view keeps the listener set in initialize.
        if (viewManager.getListView() != null) {
            viewManager.getListView().setOnRefreshListener(getRefreshListener());
        }
    }

    void markRefreshing() {
        refreshing = true;
    }

    public void setHasNext(boolean hasNext) {
        if (loader != null) {
            loader.setHasMore(hasNext);
        }
    }

    public boolean hasNext() {
        // false when there is no loader.
        return loader == null ? false : loader.getHasMore();
    }

    public void enableLoad() {
        if (viewManager != null) {
            viewManager.showLoading();
        }
    }

    void setLoadingText(String loadingText) {
        if (viewManager != null) {
            viewManager.setLoadingText(loadingText);
        }
    }

    void setLoadingFailedText(String loadingFailedText) {
        if (viewManager != null) {
            viewManager.setFailureText(loadingFailedText);
        }
    }

    public int getStart() {
        return loader == null ? 0 : loader.getOffset();
    }

    public void setStart(int start) {
        if (loader != null) {
            loader.setOffset(start);
        }
    }

    void setResource(D resource) {
        if (loader != null) {
            loader.setData(resource);
        }
    }

    void setListAdapter(PageListAdapter<I> listAdapter) {
        this.listAdapter = listAdapter;
    }

    void setRecyclerAdapter(BaseDataRecyclerViewAdapter recyclerAdapter) {
        this.recyclerAdapter = recyclerAdapter;
    }


    void disableLoad() {
        if (viewManager != null) {
            viewManager.hideLoading();
        }
    }

    void addFooter(String key, View view) {
        if (viewManager != null) {
            viewManager.addFooter(key, view);
        }
    }

    void removeFooter(String key) {
        if (viewManager != null) {
            viewManager.removeFooter(key);
        }
    }

    boolean listEmpty() {
        return recyclerAdapter == null || recyclerAdapter.getItems() == null || recyclerAdapter.getItems().isEmpty();
    }

    int getState() {
        return state;
    }

}
