/*
 * Base fragment for paged lists that plugs itself into a PageController as view factory, state
 * listener, data callback, pull listener and next-page listener. Subclasses supply the request,
 * the list adapter and the conversion from a response to items, and an anonymous PagedDataSource
 * adapts these abstract methods for the controller. The controller is built in onCreateView from
 * the mode, view type and pull-to-refresh flag set beforehand. It is destroyed in onDestroyView,
 * after which every wrapper falls back to a default. Loaded data flows from the controller through
 * onLoadFinished and applyData into the fragment's adapter, and failures take the same path with
 * null data before the empty state is updated.
 */
package com.sankuai.meituan.page;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dianping.dppos.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerViewV2;
import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;
import com.sankuai.android.spawn.base.BaseListFragment;
import com.sankuai.android.spawn.utils.ListUtils;
import com.sankuai.android.spawn.utils.MgeReporter;
import com.sankuai.meituan.retrofit2.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PagedListFragment<D, I> extends BaseListFragment implements PageLoadCallback<D>,
        PullToRefreshViewCreator,
        LoadNextPageListener, PullToRefreshListener, PageStateListener<D> {
    /**
     * View types used across the package; setViewType accepts only these two values and ignores
     * any other.
     */
    public static final int TYPE_LISTVIEW = 1;
    public static final int TYPE_RECYCLERVIEW = 2;
    protected PageController<D, I> pageController;
    /**
     * Data source built in initPageController around the abstract methods; applyData reads items
     * through it.
     */
    protected PagedDataSource<D, I> pageControllerListener;
    /**
     * 1 loads data upward; read only when the controller is built, so it must be set before
     * onCreateView.
     */
    int mode;
    private PullToRefreshListView pullToRefreshListView;

    private PullToRefreshRecyclerViewV2 pullToRefreshRecyclerView;
    private RecyclerViewCompat recyclerViewCompat;
    boolean canPullToRefresh = true;
    protected int viewType = TYPE_LISTVIEW;

    /**
     * 列表加载模式
     *
     * @param mode 1 为向上拉取数据
     */
    protected final void setPageMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final void setViewType(int viewType) {
        if (viewType == TYPE_LISTVIEW || viewType == TYPE_RECYCLERVIEW) {
            this.viewType = viewType;
            super.setViewType(this.viewType);
        }
    }


    /**
     * Read when the controller is built; it also decides which recycler view class is created and
     * later cast.
     */
    protected final void setPullToRefreshEnable(boolean pullToRefreshEnable) {
        canPullToRefresh = pullToRefreshEnable;
    }

    @Override
    public View createPullToRefreshListView() {
        // The view created here must match the cast in createListView or createRecyclerView, which
        // obtain it through PageController.getCurrentView.
        if (viewType == TYPE_LISTVIEW) {
            PullToRefreshListView listView = new PullToRefreshListView(getActivity());
            listView.getRefreshableView().setDrawSelectorOnTop(true);
            return listView;
        } if (viewType ==TYPE_RECYCLERVIEW) {
            if (canPullToRefresh) {
                return new PullToRefreshRecyclerViewV2(getActivity());
            } else {
                RecyclerViewCompat recyclerViewCompat = new RecyclerViewCompat(getActivity());
                recyclerViewCompat.setId(android.R.id.list);
                return recyclerViewCompat;
            }
        }
        return null;
    }

    protected String getPageName() {
        return "列表页";
    }

    public abstract PageListAdapter<I> createAdapter();

    public abstract Call<D> createCall(Map<String, String> reqParams);

    public abstract List<I> getList(D data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller is built before super.onCreateView, since createListView and
        // createRecyclerView dereference pageController.
        initPageController();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initPageController() {
        // Anonymous data source forwarding to the abstract methods; recycler adapters come from
        // createRecyclerViewAdapter, which returns null unless overridden.
        pageControllerListener = new PagedDataSource<D, I>() {
            @Override
            public Call<D> buildRequest(Map<String, String> params) {
                return createCall(params);
            }

            @Override
            public PageListAdapter<I> createPageAdapter() {
                return createAdapter();
            }

            @Override
            public BaseDataRecyclerViewAdapter<I> createRecyclerAdapter() {
                return createRecyclerViewAdapter();
            }


            @Override
            public List<I> convertToList(D data) {
                return getList(data);
            }
        };
        pageController = new PageController<>(getContext(), pageControllerListener,
                this, this, getLoaderManager(), mode,canPullToRefresh,viewType);
        // Registering as state listener reports the current state at once through onStateChanged.
        pageController.setStateListener(this);
        pageController.setViewCreator(this);
        pageController.setDataListener(this);
        pageController.setPullListener(this);
    }

    @Override
    public void onStateChanged(int state) {

    }


    public BaseDataRecyclerViewAdapter<I> createRecyclerViewAdapter() {
        // Returning null means a recycler-type fragment gets no adapter from the controller unless
        // a subclass overrides this.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected final void showIndeterminateProgressBar() {
        setProgressBarIndeterminateVisibility(true);
    }

    protected final void hideIndeterminateProgressBar() {
        setProgressBarIndeterminateVisibility(false);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        if (pageController != null) {
            pageController.setOnScrollListener(listener);
        }
    }

    public final void setRecyclerOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (pageController != null) {
            pageController.setRecyclerOnScrollListener(listener);
        }
    }

    protected final void triggerScanDeep(String entrance) {
        // Nothing is reported while no position was recorded (index below 0) or when detached from
        // an activity.
        if (getLastVisibleItemIndex() < 0 || getActivity() == null) {
            return;
        }
        MgeReporter.reportWithFields(null, getPageName(), getString(R.string.ga_action_scan_deep), entrance,
                String.valueOf(getLastVisibleItemIndex()));
    }

    protected final int getLastVisibleItemIndex() {
        return pageController != null ? pageController.getLastVisibleItemIndex() : -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Commits the scroll position only while the fragment is visible.
        if (isVisible() && pageController != null) {
            pageController.resumeLoading();
        }
    }

    @Override
    public void onDestroyView() {
        // Scroll listeners are dropped before the base class tears the view down.
        if (viewType == TYPE_LISTVIEW) {
            getListView().setOnScrollListener(null);
        } else if (viewType == TYPE_RECYCLERVIEW) {
            getRecyclerView().clearOnScrollListeners();
        }
        super.onDestroyView();
        pullToRefreshListView = null;
        pullToRefreshRecyclerView = null;
        recyclerViewCompat = null;
        // Destroying the controller makes late loader results ignored; nulling it turns every
        // wrapper below into a no-op or a default.
        if (pageController != null) {
            pageController.destroy();
            pageController = null;
        }
    }

    @Override
    protected final View createListView() {
        // The cast holds only in list mode, where getCurrentView returns the pull-to-refresh list.
        pullToRefreshListView = (PullToRefreshListView) pageController.getCurrentView();
        return pullToRefreshListView;
    }

    @Override
    protected final View createRecyclerView() {
        View pageView = pageController.getCurrentView();
        // The same flag chose the view class in createPullToRefreshListView and getCurrentView, so
        // the cast matches.
        if (canPullToRefresh) {
            pullToRefreshRecyclerView = (PullToRefreshRecyclerViewV2) pageView;
            return pullToRefreshRecyclerView;
        } else {
            recyclerViewCompat = (RecyclerViewCompat) pageView;
            return recyclerViewCompat;
        }
    }

    public final PullToRefreshListView getPullToRefreshView() {
        return pullToRefreshListView;
    }

    public final PullToRefreshRecyclerViewV2 getPullToRefreshRecyclerView() {
        return pullToRefreshRecyclerView;
    }

    @Override
    protected void refresh() {
        if (pageController != null) {
            // Marks refreshing first so the controller ends the pull animation when the reload
            // completes; onPullToRefresh lands here too, after PageController.onRefresh has
            // already marked it.
            pageController.markRefreshing();
            pageController.refreshData();
        }
    }

    protected final void setRefreshing() {
        if (viewType == TYPE_LISTVIEW && pullToRefreshListView != null) {
            pullToRefreshListView.setRefreshing();
        }

        if (viewType == TYPE_RECYCLERVIEW && pullToRefreshRecyclerView != null) {
            pullToRefreshRecyclerView.setRefreshing();
        }
    }

    @Override
    public void onCreateCall(int id, Bundle args, Map<String, String> params) {
        showIndeterminateProgressBar();
    }

    @Override
    public void onSuccess(Loader<D> loader, D data) {

    }

    @Override
    public void onFailure(Loader<D> loader, Throwable throwable, boolean isRefreshing) {
        // Wraps the throwable, runs the normal finish path with null data, then passes it to
        // handleUserLockException; the empty state is updated only when isRefreshing is false,
        // which PageController passes for a non-positive offset such as a failed first page.
        Exception ex = new Exception(throwable);
        onLoadFinished(loader, null, ex);
        handleUserLockException(ex);
        if (!isRefreshing) {
            uiReactOnException(ex, null);
        }
    }

    public void onLoadFinished(Loader<D> loader, D data, Exception ex) {
        // setListShown is called only while attached; the progress bar is hidden in either case.
        if (isAdded()) {
            setListShown(true);
        }
        hideIndeterminateProgressBar();
        applyData(loader, data, ex);
    }

    protected final void initPageLoader() {
        if (pageController != null) {
            pageController.initLoader();
        }
    }

    @Override
    public void loadNextPage() {
        if (pageController != null) {
            pageController.loadNextPage();
        }
    }

    @Override
    public void onPullToRefresh() {
        refresh();
    }

    protected void applyData(Loader<D> loader, D data, Exception ex) {
        // A null list from the data source becomes an empty list, which bindLoadFinishedData
        // ignores, so existing rows stay.
        List<I> result = new ArrayList<I>();
        if (pageControllerListener.loadList(data) != null) {
            result.addAll(pageControllerListener.loadList(data));
        }
        bindLoadFinishedData(result);
    }

    @Override
    public final void onLoadFinished(Loader<D> loader, D data) {
        // Success path from the controller; it always passes a null exception.
        onLoadFinished(loader, data, null);
    }

    @Override
    public final void resetListAdapter(PageListAdapter defaultAdapter) {
        if (viewType == TYPE_LISTVIEW) {
            // An adapter already set on the fragment wins, otherwise the controller's default, or
            // createAdapter when that is null; the chosen adapter is then pushed back so the
            // controller fills the one actually shown.
            if (getListAdapter() == null) {
                setListAdapter(defaultAdapter == null ? createAdapter() : defaultAdapter);
            }

            if (pageController != null && getListAdapter() instanceof PageListAdapter) {
                pageController.setListAdapter((PageListAdapter<I>) getListAdapter());
            }
        }
    }

    @Override
    public final void resetRecyclerViewAdapter(BaseDataRecyclerViewAdapter defaultAdapter) {
        if (viewType == TYPE_RECYCLERVIEW) {
            // Same rule for recycler mode: an existing adapter wins, else the default, else
            // createRecyclerViewAdapter, and the result is handed back to the controller.
            if (getRecyclerViewAdapter() == null) {
                setRecyclerViewAdapter(defaultAdapter == null ? createRecyclerViewAdapter() : defaultAdapter);
            }

            if (pageController != null && getRecyclerViewAdapter() instanceof BaseDataRecyclerViewAdapter) {
                pageController.setRecyclerAdapter((BaseDataRecyclerViewAdapter) getRecyclerViewAdapter());
            }
        }
    }

    protected void bindLoadFinishedData(List<I> data) {
        // Null or empty data leaves the current rows; the casts assume adapters installed through
        // resetListAdapter or resetRecyclerViewAdapter.
        if (viewType == TYPE_LISTVIEW && !ListUtils.isNullOrEmpty(data) && getListAdapter() != null) {
            ((PageListAdapter<I>) getListAdapter()).setItems(data);
        } else if (viewType == TYPE_RECYCLERVIEW && !ListUtils.isNullOrEmpty(data) && getRecyclerViewAdapter() != null) {
            ((BaseDataRecyclerViewAdapter) getRecyclerViewAdapter()).setItems(data);
        }
    }

    protected void uiReactOnException(Exception ex, D data) {
        // The empty state reflects whether an exception occurred.
        setEmptyState(ex != null);
    }

    public final void resetMaxLastVisibleItem() {
        if (pageController != null) {
            // Same position commit as onResume, but without the visibility check.
            pageController.resumeLoading();
        }
    }

    public final void enableLoad() {
        if (pageController != null) {
            pageController.enableLoad();
        }
    }

    @Override
    protected final void ensureList() {
        super.ensureList();
        // Reattaches the controller's shared refresh listener after the base class has set up the
        // list.
        if (pageController != null) {
            pageController.bindRefreshListener();
        }
    }

    protected final void disableLoad() {
        if (pageController != null) {
            pageController.disableLoad();
        }
    }

    protected final void setLoadingText(String loadingText) {
        if (pageController != null) {
            pageController.setLoadingText(loadingText);
        }
    }

    protected final void setLoadingFailedText(String loadingText) {
        if (pageController != null) {
            pageController.setLoadingFailedText(loadingText);
        }
    }

    protected final void addFooter(String key, View view) {
        if (pageController != null) {
            pageController.addFooter(key, view);
        }
    }

    protected final void removeFooter(String key) {
        if (pageController != null) {
            pageController.removeFooter(key);
        }
    }

    protected final boolean listEmpty() {
        // true when there is no controller; with one, only the recycler adapter's items are
        // checked.
        return pageController == null || pageController.listEmpty();
    }

    protected final boolean hasNext() {
        if (pageController != null) {
            return pageController.hasNext();
        }
        return false;
    }

    protected final void setHasNext(boolean hasNext) {
        if (pageController != null) {
            pageController.setHasNext(hasNext);
        }
    }

    protected final int getPreStart() {
        if (pageController != null) {
            return pageController.getPreStart();
        }
        return 0;
    }

    protected final int getStart() {
        if (pageController != null) {
            return pageController.getStart();
        }
        return 0;
    }

    protected final void setStart(int start) {
        if (pageController != null) {
            pageController.setStart(start);
        }
    }

    protected final void setResource(D resource) {
        if (pageController != null) {
            pageController.setResource(resource);
        }
    }

    protected final int getState() {
        // 0 without a controller, the same code as before the first request.
        if (pageController != null) {
            return pageController.getState();
        }
        return 0;
    }
}
