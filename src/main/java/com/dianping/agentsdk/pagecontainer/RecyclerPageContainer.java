package com.dianping.agentsdk.pagecontainer;

import android.support.v7.widget.RecyclerView;

/**
 * A page container that lays its agents out in a RecyclerView: a scroll listener can be added to
 * that list.
 */
public interface RecyclerPageContainer {
    void addOnScrollListener(RecyclerView.OnScrollListener listener);
}
