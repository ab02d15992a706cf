/*
 * Registers the shared RecordRecyclerViewScrollListener on each visited RecyclerView and ignores
 * every other view.
 */
package com.meituan.android.hplus.overwatch.track.view.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.android.hplus.overwatch.track.view.RecordRecyclerViewScrollListener;
import com.meituan.android.hplus.overwatch.track.view.ViewVisitCallback;

public class RecyclerScrollEditor implements ViewVisitCallback {
    static {
        com.meituan.android.paladin.b.a("0ddb98699bfbed91f721b302f3a5d509");
    }

    @Override
    public void visit(final View view) {
        if (view instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) view;
            final RecordRecyclerViewScrollListener scrollListener =
                    RecordRecyclerViewScrollListener.getInstance();
            // RecyclerView keeps a list of scroll listeners, so removing before adding keeps the
            // shared listener registered once, however often the same view is visited. Removal
            // does nothing when the listener is absent.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
}
