/*
 * Adds scroll-triggered paging to a pull-to-refresh ListView or RecyclerView and shows a footer
 * for loading or failure. configure must run first: it creates the view for the chosen type, sets
 * the pull mode from the direction, attaches a scroll listener and inflates the footer. The scroll
 * listeners track the furthest and current visible item positions. They call the load listener
 * when the end of the list (direction 0) or its start (direction 1) comes into view. showLoading,
 * hideLoading and showFailure then attach, detach and relabel the footer, while reset and
 * commitPosition manage the position counters between loads.
 */
package com.sankuai.meituan.page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerViewV2;
import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.android.spawn.base.PointsLoopView;

public class PagedViewController {
    private static final int LIST_POINT_LOOP_VIEW = R.layout.list_footer_more;
    private static final int VIEW_TYPE_LIST_VIEW = 1;
    private static final int VIEW_TYPE_RECYCLER_VIEW = 2;
    /**
     * Key under which the loading footer is added to and removed from RecyclerViewCompat, kept
     * apart from keys passed to addFooter.
     */
    private static final String LOADING_VIEW_TAG = "PagedViewController-loading-view";

    static {
        PaladinResources.register("dfaead52b044ffef96e1fc1ba2b5bb55");
    }

    private Context context;
    protected int viewType = 1;

    public PagedViewController(Context context, int type) {
        this.context = context;
        // Any type other than 1 (ListView) or 2 (RecyclerView) is ignored, leaving the ListView
        // default.
        if (type == 1 || type == 2) {
            this.viewType = type;
        }
    }

    private int direction = 0; //方向：0-向下加载，1-向上加载，2-滚动时不自动加载
    protected int loadedCount;
    /**
     * Furthest item position seen, with headers excluded, since reset or commitPosition; -1 means
     * nothing has been tracked yet.
     */
    protected int maxPosition = -1;
    protected int currentPosition = -1;
    /**
     * Gates scroll-triggered loading; reset sets it back to true.
     */
    private boolean autoLoad = true;
    /**
     * Number of items ahead of the edge at which the recycler listener starts loading early; the
     * list listener does not read it.
     */
    private int preloadCount = 0;

    private PointsLoopView footerView;
    private PullToRefreshListView listView;
    private PullToRefreshRecyclerViewV2 recyclerView;
    private RecyclerViewCompat recyclerViewCompat;
    private LoadNextPageListener loadListener;
    private String loadingText, failureText;
    /**
     * True between showLoading and hideLoading; it also moves the upward load trigger by one,
     * because the loading header takes position 0.
     */
    private boolean loading;
    private AbsListView.OnScrollListener scrollListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;
    private AbsListView.OnScrollListener listScrollListener;

    public void setLoadListener(LoadNextPageListener listener) {
        this.loadListener = listener;
    }

    public int getDirection() {
        return direction;
    }

    public void configure(int direction, boolean canPullToRefresh) {
        this.direction = direction;
        if (viewType == VIEW_TYPE_LIST_VIEW) {
            listView = (PullToRefreshListView) createListView();
            // The pull mode follows the direction: pull up for upward loading, pull down for
            // downward loading, and direction 2 keeps the view's default mode.
            if (!canPullToRefresh) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (direction == 1) {
                listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
            } else if (direction == 0) {
                listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            listScrollListener = new PageListScrollListener();
            getListContent().setOnScrollListener(listScrollListener);
        } else if (viewType == VIEW_TYPE_RECYCLER_VIEW) {
            View listContainer = createRecyclerView();
            // Only the pull-to-refresh wrapper is stored in recyclerView; without pull-to-refresh,
            // the created view itself is used as the RecyclerViewCompat, so it must be one.
            if (canPullToRefresh) {
                recyclerView = (PullToRefreshRecyclerViewV2) listContainer;
                if (direction == 1) {
                    recyclerView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                } else if (direction == 0) {
                    recyclerView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                }
                // The RecyclerViewCompat sits inside the wrapper under the standard list id.
                recyclerViewCompat = (RecyclerViewCompat) recyclerView.findViewById(android.R.id.list);
            } else {
                recyclerViewCompat = (RecyclerViewCompat) listContainer;
            }
            getRecyclerViewCompat().addOnScrollListener(new PageRecyclerScrollListener(recyclerViewCompat));
        }
        // The footer is inflated against the content list only for its layout params and is not
        // attached; showLoading adds it.
        footerView = (PointsLoopView) LayoutInflater.from(context)
                .inflate(PaladinResources.getLayout(LIST_POINT_LOOP_VIEW), (viewType == VIEW_TYPE_LIST_VIEW
                                ? getListContent()
                                : getRecyclerViewCompat())
                        , false);
        // While disabled, the footer ignores taps; showFailure enables it, so a tap then acts as a
        // retry.
        footerView.setEnabled(false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry requests the next page, shows the loading text (the built-in string
                // unless custom text is set) and disables the footer again until the next failure.
                if (loadListener != null) {
                    loadListener.loadNextPage();
                    if (TextUtils.isEmpty(loadingText)) {
                        footerView.setText(R.string.page_footer_loading);
                    } else {
                        footerView.setText(loadingText);
                    }
                    footerView.restart();
                    footerView.setEnabled(false);
                }
            }
        });
    }

    private PullToRefreshViewCreator viewFactory;

    public void setViewFactory(PullToRefreshViewCreator creator) {
        this.viewFactory = creator;
    }

    public View createListView() {
        if (viewFactory != null) return viewFactory.createPullToRefreshListView();
        PullToRefreshListView listView = new PullToRefreshListView(context);
        listView.getRefreshableView().setDrawSelectorOnTop(true);
        return listView;
    }

    public View createRecyclerView() {
        if (viewFactory != null) return viewFactory.createPullToRefreshListView();
        return new PullToRefreshRecyclerViewV2(context);
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    public PullToRefreshRecyclerViewV2 getRecyclerView() {
        return recyclerView;
    }

    /**
     * Clears position tracking and turns auto-loading back on for a fresh list; lastVisibleIndex
     * and firstVisibleIndex keep their values.
     */
    public void reset() {
        loadedCount = 0;
        maxPosition = -1;
        currentPosition = -1;
        autoLoad = true;
    }

    public void setFailureText(String text) {
        this.failureText = text;
    }

    public void setLoadingText(String text) {
        this.loadingText = text;
    }

    /**
     * Keyed footers go only to the RecyclerViewCompat; in list mode that field is null, so the
     * call does nothing.
     */
    void addFooter(String key, View view) {
        if (key == null || view == null) return;
        RecyclerViewCompat recyclerViewCompat = getRecyclerViewCompat();
        if (recyclerViewCompat == null)return;
        recyclerViewCompat.addFooterView(key, view);
    }

    void removeFooter(String key) {
        if (key == null) return;
        RecyclerViewCompat recyclerViewCompat = getRecyclerViewCompat();
        if (recyclerViewCompat == null)return;
        recyclerViewCompat.removeFooterView(key);
    }

    public void showLoading() {
        // The loading flag stops the footer from being attached twice.
        if (loading) return;
        footerView.setText(R.string.page_footer_loading);
        loading = true;
        footerView.start();
        if (viewType == VIEW_TYPE_LIST_VIEW) {
            // Direction 0 attaches the footer at the bottom and direction 1 attaches it at the
            // top; with direction 2 it only animates and is never attached.
            if (direction == 0)
                getListContent().addFooterView(footerView, null, false);
            if (direction == 1)
                getListContent().addHeaderView(footerView, null, false);
        } else if (viewType == VIEW_TYPE_RECYCLER_VIEW) {
            RecyclerViewCompat recyclerViewCompat = getRecyclerViewCompat();
            // The flag is already set here, so a missing RecyclerViewCompat leaves loading true
            // with nothing attached until hideLoading runs.
            if (recyclerViewCompat == null) return;
            if (direction == 0)
                recyclerViewCompat.addFooterView(LOADING_VIEW_TAG, footerView);
            if (direction == 1)
                recyclerViewCompat.addHeaderView(LOADING_VIEW_TAG, footerView);
        }
    }

    public void hideLoading() {
        // Clears the flag even when nothing is showing; it detaches from the same end that
        // showLoading used, so the direction must not change between the two calls.
        loading = false;
        footerView.stop();
        if (viewType == VIEW_TYPE_LIST_VIEW) {
            if (direction == 0)
                getListContent().removeFooterView(footerView);
            if (direction == 1)
                getListContent().removeHeaderView(footerView);
        } else if (viewType == VIEW_TYPE_RECYCLER_VIEW) {
            RecyclerViewCompat compat = getRecyclerViewCompat();
            if (compat == null) return;
            if (direction == 0)
                compat.removeFooterView(LOADING_VIEW_TAG);
            if (direction == 1)
                compat.removeHeaderView(LOADING_VIEW_TAG);
        }
    }

    /**
     * Looks up the inner ListView by the standard list id; this works only in list mode after
     * configure, since listView is null otherwise.
     */
    public ListView getListContent() {
        return (ListView) listView.findViewById(android.R.id.list);
    }


    public RecyclerViewCompat getRecyclerViewCompat() {
        return recyclerViewCompat;
    }

    /**
     * Stops the animation and enables the footer so a tap retries through the click handler; it
     * does not attach the footer, so the text appears only while showLoading still has it
     * attached.
     */
    public void showFailure() {
        if (TextUtils.isEmpty(failureText)) {
            footerView.setText(R.string.page_footer_failed);
        } else {
            footerView.setText(failureText);
        }
        footerView.stop();
        footerView.setEnabled(true);
    }

    /**
     * Passes each callback to the optional outside listener before running its own paging logic.
     */
    private class PageListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollListener != null) scrollListener.onScrollStateChanged(absListView, scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            ListView lv = getListContent();
            if (lv != null) {
                // When the visible range reaches the footers, both positions snap to the item
                // count without headers and footers; otherwise maxPosition only grows. Example
                // with 2 headers, 1 footer and 30 items in total, first visible 10 and 8 visible:
                // 18 is not above 29, so currentPosition becomes 16, and maxPosition becomes 16 if
                // it was lower.
                if (firstVisibleItem + visibleItemCount > totalItemCount - lv.getFooterViewsCount()) {
                    maxPosition = totalItemCount - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
                    currentPosition = maxPosition;
                } else {
                    if (firstVisibleItem + visibleItemCount - lv.getHeaderViewsCount() > maxPosition) {
                        maxPosition = firstVisibleItem + visibleItemCount - lv.getHeaderViewsCount();
                    }
                    currentPosition = firstVisibleItem + visibleItemCount - lv.getHeaderViewsCount();
                }
            }
            // Skips callbacks where the watched edge has not moved, so one edge position triggers
            // at most one load; direction 2 never auto-loads.
            if (direction == 2 || (direction == 0 && lastVisibleIndex == firstVisibleItem + visibleItemCount) || (direction == 1 && firstVisibleIndex == firstVisibleItem))
                return;
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
            firstVisibleIndex = firstVisibleItem;

            // A downward load fires once the last visible index reaches totalItemCount, footers
            // included. An upward load fires when the first visible item is 0, or 1 while the
            // loading header sits at position 0.
            boolean loadNextPage =
                    direction == 0 && visibleItemCount > 0 && lastVisibleIndex >= totalItemCount ||
                            direction == 1 && visibleItemCount > 0 && firstVisibleIndex <= (loading ? 1 : 0);
            if (autoLoad && loadNextPage) {
                if (loadListener != null) {
                    loadListener.loadNextPage();
                    if (TextUtils.isEmpty(loadingText)) {
                        footerView.setText(R.string.page_footer_loading);
                    } else {
                        footerView.setText(loadingText);
                    }
                    footerView.restart();
                    footerView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Uses the same position tracking and load trigger as the list listener, but reads positions
     * from RecyclerViewCompat and moves the edge inward by preloadCount.
     */
    private class PageRecyclerScrollListener extends RecyclerView.OnScrollListener {

        private RecyclerViewCompat recyclerView;

        public PageRecyclerScrollListener(RecyclerViewCompat recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (recyclerScrollListener != null)
                recyclerScrollListener.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerScrollListener != null)
                recyclerScrollListener.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            // Without a layout manager, positions cannot be read, so nothing is tracked and no
            // load is triggered.
            if (layoutManager == null) return;
            int firstVisibleItem = this.recyclerView.getFirstVisiblePosition();
            // Derived from the first and last visible positions: positions 5 to 12 give 8 visible
            // items.
            int visibleItemCount = this.recyclerView.getLastVisiblePosition() - this.recyclerView.getFirstVisiblePosition() + 1;
            int totalItemCount = this.recyclerView.getLayoutManager().getItemCount();

            if (firstVisibleItem + visibleItemCount > totalItemCount - this.recyclerView.getFooterViewsCount()) {
                maxPosition = totalItemCount - this.recyclerView.getFooterViewsCount() - this.recyclerView.getHeaderViewsCount();
                currentPosition = maxPosition;
            } else {
                if (firstVisibleItem + visibleItemCount - this.recyclerView.getHeaderViewsCount() > maxPosition) {
                    maxPosition = firstVisibleItem + visibleItemCount - this.recyclerView.getHeaderViewsCount();
                }
                currentPosition = firstVisibleItem + visibleItemCount - this.recyclerView.getHeaderViewsCount();
            }

            if (direction == 2 || (direction == 0 && lastVisibleIndex == firstVisibleItem + visibleItemCount) || (direction == 1 && firstVisibleIndex == firstVisibleItem))
                return;
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
            firstVisibleIndex = firstVisibleItem;

            // With preloadCount 3 and 40 items, a downward load fires once the last visible index
            // reaches 37; upward, it fires when the first visible index is at most 3, or 4 while
            // loading.
            boolean loadNextPage =
                    direction == 0 && visibleItemCount > 0 && lastVisibleIndex >= totalItemCount - preloadCount ||
                            direction == 1 && visibleItemCount > 0 && firstVisibleIndex <= (loading ? 1 : 0) + preloadCount;
            if (autoLoad && loadNextPage) {
                if (loadListener != null) {
                    loadListener.loadNextPage();
                    if (TextUtils.isEmpty(loadingText)) {
                        footerView.setText(R.string.page_footer_loading);
                    } else {
                        footerView.setText(loadingText);
                    }
                    footerView.restart();
                    footerView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Edge positions from the previous scroll callback, shared by both listeners to spot an
     * unchanged edge.
     */
    protected int lastVisibleIndex;

    protected int firstVisibleIndex;

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setRecyclerScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.recyclerScrollListener = scrollListener;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    /**
     * Sets maxPosition to the last current position, so tracking restarts from where the view is
     * now rather than from the furthest point reached.
     */
    public void commitPosition() {
        maxPosition = currentPosition;
    }

    /**
     * Drops the view references and nulls footerView, so the footer methods and the click handler
     * must not run after this unless configure is called again.
     */
    public void release() {
        listView = null;
        footerView.stop();
        footerView = null;
    }
}
