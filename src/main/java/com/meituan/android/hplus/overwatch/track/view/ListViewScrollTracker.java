/*
 * Shared AbsListView scroll listener that maps each scroll-state change to a recorded action:
 * touch scroll 3, fling 4, idle 5. The RecyclerView, ScrollView and WebView trackers use the same
 * codes for drag, fling and stop.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.widget.AbsListView;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

public final class ListViewScrollTracker implements AbsListView.OnScrollListener {

    private static ListViewScrollTracker instance;

    static {
        com.meituan.android.paladin.b.a("8d99060c86edb5f4a517d7fbac674945");
    }

    private ListViewScrollTracker() {
    }

    public static ListViewScrollTracker getInstance() {
        if (instance == null) {
            synchronized (ViewTreeWalker.class) {
                if (instance == null) {
                    instance = new ListViewScrollTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state outside the three listed constants falls through the switch and records
        // nothing.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Recorder.recordAction(view, 4);
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Recorder.recordAction(view, 5);
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Recorder.recordAction(view, 3);
                break;
        }
    }

    /**
     * Per-frame position updates are ignored; only state transitions are recorded.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
