/*
 * Shows a scroll row's items as snapping pages in a RecyclerView, where each list position builds
 * one cell holding layoutRows x layoutColumns item views. A looping row repeats the pages, and
 * position % pageCount maps any copy back to its real page. A PagerSnapHelper snaps after drags
 * and flings. The scroll listener notes whether a drag or an auto-play turn started the motion,
 * and once the list is idle, settle reports the page newly in view with that reason.
 * setSelectedIndex jumps to a page and reports it directly. settle, setSelectedIndex, refresh and
 * applyAutoHeight all read or set currentPage, so auto height follows the page last reported.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.picassomodule.widget.scroll.pager.PageSelectReason;

/**
 * The paged style: pages of rows x columns items that snap into place, horizontally or
 * vertically; a looping row turns on past its last page, a gallery shows its neighbours' edges,
 * and auto-play turns the pages by itself. The shown page goes to the page selected listener,
 * with why it came.
 */
class PageModeStrategy extends ScrollStyleEventStrategy {

    /** How many times the pages repeat in a looping row, to either side of the start. */
    private static final int LOOP_ROUNDS = 1000;

    /**
     * This style installs its own manager. The scroll listener and the auto-play task compare the
     * RecyclerView's current manager with it to notice that another style has taken over, and then
     * stop.
     */
    private final LinearLayoutManager layoutManager;
    /**
     * The real page last reported (0 to pageCount-1), or -1 before any. settle reports only a page
     * that differs from it.
     */
    private int currentPage = -1;
    private int autoPlayInterval;
    /**
     * userDragged and autoTurn are set when a motion starts, then read and cleared when it
     * settles. A drag outranks an auto turn.
     */
    private boolean userDragged;
    private boolean autoTurn;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // When any check fails the task is not posted again, so the chain ends until
            // setAutoPlay starts it anew.
            if (autoPlayInterval <= 0 || getPageCount() < 2 || !recyclerView.isAttachedToWindow()
                    || recyclerView.getLayoutManager() != layoutManager) {
                return;
            }
            int next = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Mid-scroll no page is fully visible, so the page after the first partly visible one
            // is taken.
            next = next < 0 ? layoutManager.findFirstVisibleItemPosition() + 1 : next + 1;
            // Without looping the last page wraps to 0: with 3 pages on page 2, next is 3, so it
            // goes back to 0. A looping row just moves on into the next copy.
            if (!loop && next >= getPageCount()) {
                next = 0;
            }
            autoTurn = true;
            recyclerView.smoothScrollToPosition(next);
            // The task posts itself again, so pages turn every autoPlayInterval ms until a check
            // above fails or setAutoPlay removes it.
            recyclerView.postDelayed(this, autoPlayInterval);
        }
    };

    PageModeStrategy(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // SnapHelper.attachToRecyclerView throws when an OnFlingListener is already set, so any
        // earlier one is cleared first.
        recyclerView.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The listener removes itself once the list uses another layout manager, so a
                // replaced style stops reporting pages.
                if (view.getLayoutManager() != layoutManager) {
                    view.removeOnScrollListener(this);
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userDragged = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A drag gives USER_SCROLL. Otherwise an auto turn gives AUTO_PLAY. Any other
                    // settle, such as after a scroll made by refresh or setSelectedIndex, gives
                    // UPDATE_PROPS.
                    PageSelectReason reason = userDragged ? PageSelectReason.USER_SCROLL
                            : autoTurn ? PageSelectReason.AUTO_PLAY : PageSelectReason.UPDATE_PROPS;
                    userDragged = false;
                    autoTurn = false;
                    settle(reason);
                }
            }
        });
    }

    private int getPageCount() {
        int perPage = layoutRows * layoutColumns;
        // Ceiling division: 7 items at 2x2 (4 per page) give (7+3)/4 = 2 pages, and 0 items give 0
        // pages.
        return (realItemCount() + perPage - 1) / perPage;
    }

    @Override
    protected int getListCount() {
        int pages = getPageCount();
        // A looping row with two or more pages takes pages*2000 positions, so 3 pages give 6000.
        // refresh starts it in the middle copy, leaving room to scroll either way.
        return loop && pages > 1 ? pages * LOOP_ROUNDS * 2 : pages;
    }

    private int pageOf(int position) {
        int pages = getPageCount();
        // Maps a list position to its real page: with 3 pages, position 3002 is page 2.
        return pages == 0 ? 0 : position % pages;
    }

    /** Tells the listener of the page that is shown now, once it is a page other than the last told. */
    private void settle(PageSelectReason reason) {
        // The first fully visible position is the snapped page; failing that, the first partly
        // visible one. An attach position is no page, so settling on it reports nothing.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position < 0) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        if (position < 0 || isAttachPosition(position)) {
            return;
        }
        int page = pageOf(position);
        if (page != currentPage) {
            currentPage = page;
            applyAutoHeight();
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(page, reason);
            }
        }
    }

    private void applyAutoHeight() {
        // autoHeights is indexed by real page, and a page beyond the list keeps its current
        // height. The listed height gets the top and bottom padding added.
        if (autoHeight && autoHeights != null && currentPage >= 0 && currentPage < autoHeights.size()) {
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            if (lp != null) {
                lp.height = autoHeights.get(currentPage) + padding.top + padding.bottom;
                recyclerView.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void refresh() {
        // A gallery widens the side padding by galleryGap and stops clipping to padding, so the
        // neighbouring pages' edges show in that padding.
        int side = gallery ? galleryGap : 0;
        recyclerView.setClipToPadding(!gallery);
        recyclerView.setPadding(padding.left + side, padding.top, padding.right + side, padding.bottom);
        if (recyclerView.getAdapter() != listAdapter) {
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
        // A looping list still in its first copy, for example just set up at 0, moves to the
        // middle copy plus the current page: 3 pages on page 1 go to 3001.
        if (loop && getPageCount() > 1 && layoutManager.findFirstVisibleItemPosition() < getPageCount()) {
            layoutManager.scrollToPosition(getPageCount() * LOOP_ROUNDS + Math.max(0, currentPage));
        }
        applyAutoHeight();
    }

    @Override
    protected View createCell(int position) {
        // Item index = (page*rows + r)*cols + c, so a 2x3 page 1, row 1, column 2 holds item
        // (2+1)*3+2 = 11. Slots past the last real item get empty views, which keeps the column
        // widths equal.
        int page = pageOf(position);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int r = 0; r < layoutRows; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < layoutColumns; c++) {
                int index = (page * layoutRows + r) * layoutColumns + c;
                View item = index < realItemCount() ? createItemView(index) : new View(context);
                // Width 0 with weight 1 splits the row evenly. horizontalGap becomes a left margin
                // between columns only, never before the first.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lp.leftMargin = c == 0 ? 0 : horizontalGap;
                row.addView(item, lp);
            }
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = r == 0 ? 0 : verticalGap;
            column.addView(row, rowLp);
        }
        return column;
    }

    @Override
    protected RecyclerView.LayoutParams cellLayoutParams(int position) {
        // The attach cell is as wide as its content and fills the height.
        if (isAttachPosition(position)) {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Vertical pages fill the list's height; horizontal pages wrap their content's height.
        RecyclerView.LayoutParams lp = vertical
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (gallery && !vertical) {
            // The gap is split between the two side margins, with any odd pixel on the right (5
            // gives 2 and 3), so neighbouring gallery pages sit horizontalGap apart.
            lp.leftMargin = horizontalGap / 2;
            lp.rightMargin = horizontalGap - horizontalGap / 2;
        }
        return lp;
    }

    @Override
    void setVertical(boolean vertical) {
        super.setVertical(vertical);
        layoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }

    /** Shows the page, as the page's data says. */
    @Override
    void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        int pages = getPageCount();
        // The base class records the index in every case. An index out of range, or the page
        // already shown, goes no further.
        if (index < 0 || index >= pages || index == currentPage) {
            return;
        }
        // A looping list jumps into the middle copy: with 3 pages, index 2 goes to position 3002.
        layoutManager.scrollToPosition(loop && pages > 1 ? pages * LOOP_ROUNDS + index : index);
        // currentPage is set before the listener is told, so the settle that follows on the same
        // page does not report it again.
        currentPage = index;
        applyAutoHeight();
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(index, PageSelectReason.UPDATE_PROPS);
        }
    }

    @Override
    void setAutoPlay(boolean autoPlay, int interval) {
        // Any pending run is removed first, so repeated calls never run two chains. autoPlay false
        // or an interval of 0 just stops it.
        recyclerView.removeCallbacks(autoPlayTask);
        autoPlayInterval = autoPlay ? interval : 0;
        if (autoPlayInterval > 0) {
            recyclerView.postDelayed(autoPlayTask, autoPlayInterval);
        }
    }
}
