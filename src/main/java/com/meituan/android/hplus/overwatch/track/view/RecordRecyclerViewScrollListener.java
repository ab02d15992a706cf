/*
 * Shared RecyclerView scroll listener that records drag (3), settling (4) and idle (5) state
 * changes. On reaching idle it also re-walks the RecyclerView's subtree so item views bound during
 * the scroll are visited.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.support.v7.widget.RecyclerView;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

public final class RecordRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static RecordRecyclerViewScrollListener instance;

    static {
        com.meituan.android.paladin.b.a("bef7cd9e923af9c26dc887a74fe659c2");
    }

    private RecordRecyclerViewScrollListener() {

    }

    public static RecordRecyclerViewScrollListener getInstance() {
        if (instance == null) {
            synchronized (RecordRecyclerViewScrollListener.class) {
                if (instance == null) {
                    instance = new RecordRecyclerViewScrollListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                Recorder.recordAction(recyclerView, 3);
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                // The walk runs before the idle action is recorded, so item views that appeared
                // during the scroll reach the visit callbacks first.
                ViewTreeWalker.getInstance().walk(recyclerView);
                Recorder.recordAction(recyclerView, 5);
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                Recorder.recordAction(recyclerView, 4);
                break;
        }
    }
}
