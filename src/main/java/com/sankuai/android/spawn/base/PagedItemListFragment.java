/*
 * Paged list fragment that loads pages through one restartable loader and a shared page iterator,
 * either appending below or prepending above the existing rows. onCreateLoader builds or reuses
 * the iterator, and applyData hands the loaded rows to the adapter. refreshLoadState then adds or
 * removes a dot-animated loading row as a footer or header. onScroll tracks the deepest row
 * reached for reporting, and asks for the next page when the edge for the current mode is reached.
 * A refresh resets the counters and rebuilds the iterator, while a next-page load reuses it. The
 * mode must be set before the list view is created.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.MgeReporter;
import com.sankuai.android.spawn.utils.PageTracker;
import com.sankuai.model.CollectionUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 需要分页加载的ListFragment
 */
public abstract class PagedItemListFragment<D, I> extends PullToRefreshListFragment<D, I> implements
        AbsListView.OnScrollListener {

    /**
     * Loader id shared by refresh and next-page loads, so each restart replaces the previous page
     * request.
     */
    protected static final int PAGE_LOADER_ID = 100;

    /**
     * Extra listener that receives forwarded scroll callbacks, because this fragment itself is
     * registered as the list's scroll listener.
     */
    private AbsListView.OnScrollListener onScrollListener;
    protected com.sankuai.model.pager.PageIterator<D> pageIterator;
    /**
     * Last seen bottom and top positions, used to ignore scroll callbacks where the edge relevant
     * to the mode has not moved.
     */
    protected int preLastVisibleItem;
    protected int preFirstVisibleItem;
    /**
     * Adapter row count taken just before a next-page load, used in ADD_ABOVE mode to keep the old
     * rows in place.
     */
    protected int preTotalItemCount;

    /**
     * True while the loading row is attached to the list, which guards against adding it twice.
     */
    private boolean loadAdded;

    private PointsLoopView loadView;

    /**
     * Set when a loader is created and cleared when its data is applied, so scrolling cannot start
     * a second load meanwhile.
     */
    private boolean isPageLoading;

    private int mode = MODE_ADD_BELOW;

    protected static final int MODE_ADD_ABOVE = 1;
    protected static final int MODE_ADD_BELOW = 0;

    /**
     * 已滑动到的最大底部可见item下标
     */
    protected int maxLastVisibleItem = -1;

    /**
     * Data-row position of the current bottom of the screen, excluding header rows; onResume
     * copies it into maxLastVisibleItem.
     */
    protected int currentLastVisibleItem = -1;

    public void setPagedMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected View createPullToRefreshListView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) super.createPullToRefreshListView();
        // In ADD_ABOVE mode the pull-to-refresh gesture is moved to the bottom edge, leaving the
        // top edge for page loading.
        if (mode == MODE_ADD_ABOVE) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }
        return pullToRefreshListView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) (view.findViewById(android.R.id.list));
        // Inflated with the list as layout parent but not attached; it only joins the list through
        // enableLoad.
        loadView = (PointsLoopView) inflater.inflate(PaladinResources.resolve(R.layout.list_footer_more), listView, false);
        // Clicks are ignored until showLoadError enables the row, after which a tap retries
        // through loadNextPage.
        loadView.setEnabled(false);
        loadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                loadNextPage();
            }

        });
        // A freshly created list view has no loading row yet, so the flag must start false again.
        loadAdded = false;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(this);
    }

    @Override
    protected void refresh() {
        // Scroll counters return to their empty values so that depth reporting starts over for the
        // new data.
        preTotalItemCount = 0;
        maxLastVisibleItem = -1;
        currentLastVisibleItem = -1;
        if (isAdded()) {
            Bundle bundle = new Bundle();
            // The refresh flag makes onCreateLoader build a new page iterator instead of
            // continuing the old one.
            bundle.putBoolean("refresh", true);
            getLoaderManager().restartLoader(PAGE_LOADER_ID, bundle, this);
        }
    }

    protected PageLoader<D> createPageLoader(com.sankuai.model.pager.PageIterator<D> pageIterator) {
        return new PageLoader<D>(getActivity(), null, null, false, pageIterator, PageTracker.getPagePath(this));
    }

    @Override
    public Loader<D> onCreateLoader(int loaderId, Bundle params) {
        isPageLoading = true;
        showIndeterminateProgressBar();
        // Null args, as passed by loadNextPage, mean a continuation, so an existing iterator is
        // reused and advances to its next page.
        boolean refresh = params != null && params.getBoolean("refresh");
        if (pageIterator == null || refresh) {
            pageIterator = createPageIterator(refresh);
        }
        PageLoader<D> pageLoader = createPageLoader(pageIterator);
        return pageLoader;
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data, Exception error) {
        super.onLoadFinished(loader, data, error);
        applyData((PageLoader<D>) loader, data, error);
    }

    protected void applyData(PageLoader<D> loader, D data, Exception error) {
        if (error != null) {
            error.printStackTrace();
        }
        // Falls back to the loader's own pager when no iterator was kept, so refreshLoadState has
        // one to query.
        if (pageIterator == null) {
            pageIterator = loader.getPager();
        }
        hideIndeterminateProgressBar();
        isPageLoading = false;

        // The adapter is created lazily on the first finished load and then kept.
        resetListAdapter();

        List<I> i = new ArrayList<I>();
        if (getList(data) != null) {
            // Rows are copied into a new list so that reversing them for ADD_ABOVE does not
            // reorder the loaded data.
            i.addAll(getList(data));
        }
        if (mode == MODE_ADD_ABOVE && !CollectionUtils2.isEmpty(i)) {
            Collections.reverse(i);
        }
        // An empty result leaves the adapter's current rows unchanged, because
        // bindLoadFinishedData only binds non-empty lists.
        bindLoadFinishedData(i);

        refreshLoadState();

        if (mode == MODE_ADD_ABOVE) {
            // Keeps the previously shown rows on screen after rows are added above. For example,
            // with 41 list rows and preTotalItemCount 20, row 41 - 20 - 1 = 20 is selected.
            getListView().setSelection(getListView().getCount() - preTotalItemCount - 1);
        }
    }

    protected void resetListAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(createAdapter());
        }
    }

    protected void bindLoadFinishedData(List<I> data) {
        if (!CollectionUtils2.isEmpty(data)) {
            ((ItemListAdapter<I>) getListAdapter()).setItems(data);
        }
    }

    protected abstract ItemListAdapter<I> createAdapter();

    protected abstract com.sankuai.model.pager.PageIterator<D> createPageIterator(boolean refresh);

    protected void showIndeterminateProgressBar() {
        setProgressBarIndeterminateVisibility(true);
    }

    protected void hideIndeterminateProgressBar() {
        setProgressBarIndeterminateVisibility(false);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        ListView listView = getListView();
        if (listView != null) {
            // The index one past the last visible row, headers and footers included.
            int last = firstVisibleItem + visibleItemCount;
            // Reached when the footer is on screen. For example, with a total of 22 rows, 1 header
            // and 1 footer, and first 15 with 7 visible, last is 22, which is greater than 21, so
            // the depth becomes 22 - 1 - 1 = 20 data rows.
            if (last > totalItemCount - listView.getFooterViewsCount()) {
                maxLastVisibleItem = totalItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                currentLastVisibleItem = maxLastVisibleItem;
            } else {
                // Depth only grows while scrolling, and the current position follows the screen in
                // both directions.
                if (last - listView.getHeaderViewsCount() > maxLastVisibleItem) {
                    maxLastVisibleItem = last - listView.getHeaderViewsCount();
                }
                currentLastVisibleItem = last - listView.getHeaderViewsCount();
            }
        }

        // Because && binds tighter than ||, this returns when the bottom is unchanged in ADD_BELOW
        // mode or the top is unchanged in ADD_ABOVE mode.
        if (mode == MODE_ADD_BELOW && preLastVisibleItem == (firstVisibleItem + visibleItemCount)
                || mode == MODE_ADD_ABOVE && preFirstVisibleItem == firstVisibleItem) {
            return;
        }
        preLastVisibleItem = firstVisibleItem + visibleItemCount;
        preFirstVisibleItem = firstVisibleItem;

        if (pageIterator == null || !pageIterator.hasNextPage()) {
            return;
        }

        // totalItemCount counts the footer too, so a load starts once the last visible index
        // reaches the very end of the list.
        boolean loadMoreBottom = mode == MODE_ADD_BELOW && visibleItemCount > 0 && preLastVisibleItem >= totalItemCount
                && !isPageLoading;

        // With the loading header attached at position 0, the first data row sits at position 1,
        // so the top threshold moves from 0 to 1.
        boolean loadMoreTop = mode == MODE_ADD_ABOVE && visibleItemCount > 0 && preFirstVisibleItem <= (loadAdded ? 1 : 0) && !isPageLoading;

        if (loadMoreBottom || loadMoreTop) {
            loadNextPage();
        }
    }

    protected void triggerScanDeep(String action) {
        // A depth of -1 means no scroll has been recorded yet, and getString needs an attached
        // activity.
        if (getLastVisibleItemIndex() >= 0 && getActivity() != null) {
            MgeReporter.reportWithFields(getPageName(), getString(R.string.ga_action_scan_deep), action, String.valueOf(getLastVisibleItemIndex()));
        }
    }

    protected int getLastVisibleItemIndex() {
        return maxLastVisibleItem;
    }

    protected String getPageName() {
        // Default page name used in scan-depth reports; subclasses may return their own.
        return "列表页";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            // When the page shows again, the deepest row is reset to the current bottom, so
            // reported depth counts from where the user now is.
            maxLastVisibleItem = currentLastVisibleItem;
        }
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is detached before the view is torn down, so no scroll callback
        // reaches the fragment during teardown.
        getListView().setOnScrollListener(null);
        super.onDestroyView();

        loadView.stop();
        loadView = null;
    }

    protected void showLoadError(String message) {
        // An empty message falls back to the default failure text.
        if (TextUtils.isEmpty(message)) {
            loadView.setText(R.string.page_footer_failed);
        } else {
            loadView.setText(message);
        }
        loadView.stop();
        // Enabling the row lets a tap retry the failed page through the click listener set in
        // onCreateView.
        loadView.setEnabled(true);
    }

    protected void showLoadError() {
        showLoadError(getString(R.string.page_footer_failed));
    }

    protected void loadNextPage() {
        // The row count is recorded before the load so that applyData can work out the ADD_ABOVE
        // scroll position.
        preTotalItemCount = getListAdapter().getCount();
        loadView.setText(R.string.page_footer_loading);
        loadView.restart();
        loadView.setEnabled(false);
        // Null args keep the current iterator, as onCreateLoader reuses it when refresh is false.
        getLoaderManager().restartLoader(PAGE_LOADER_ID, null, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void uiReactOnException(Exception e, D data) {
        // A nonzero page offset means some page has already loaded, so a failure shows in the
        // loading row; otherwise the parent handles the error.
        if (pageIterator != null && pageIterator.getPageOffset() != 0) {
            if (e != null) {
                showLoadError();
            }
        } else {
            super.uiReactOnException(e, data);
        }
    }

    private void refreshLoadState() {
        // The loading row is shown only while more pages remain and the list already has rows to
        // page after.
        if (pageIterator.hasNextPage() && getListAdapter() != null && getListAdapter().getCount() > 0) {
            if (!loadAdded) {
                enableLoad();
            }
        } else {
            // With no further pages, or an empty list, the animation stops and the row is removed
            // from the side it was added to.
            loadAdded = false;
            loadView.stop();
            if (mode == MODE_ADD_BELOW) {
                getListView().removeFooterView(loadView);
            }
            if (mode == MODE_ADD_ABOVE) {
                getListView().removeHeaderView(loadView);
            }
        }
    }

    public void enableLoad() {
        loadView.setText(R.string.page_footer_loading);
        loadAdded = true;
        loadView.start();
        if (mode == MODE_ADD_BELOW) {
            // Added with null data and not selectable, so the row cannot be selected as a list
            // item; it still reacts to its own click listener.
            getListView().addFooterView(loadView, null, false);
        }
        if (mode == MODE_ADD_ABOVE) {
            getListView().addHeaderView(loadView, null, false);
        }
    }

}
