/*
 * Declares the RecyclerView-facing operations a page container exposes: adding item decorations,
 * scrolling to a position, enabling or disabling scrolling, and reaching the list's wrapping
 * FrameLayout and root view.
 */
package com.dianping.agentsdk.pagecontainer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

public interface CommonPageContainerFunctionInterface {
    void addItemDecoration(RecyclerView.ItemDecoration decoration);

    FrameLayout getRecyclerViewLayout();

    @Deprecated
    void setLayoutManager(RecyclerView.LayoutManager layoutManager);

    void scrollToPosition(int position);

    void smoothScrollToPosition(int position);

    void setCanScroll(boolean canScroll);

    View getRecyclerViewRootView();
}
