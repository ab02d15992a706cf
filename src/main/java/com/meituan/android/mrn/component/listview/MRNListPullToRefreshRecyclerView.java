/*
 * A pull-to-refresh layout whose scrolling content is a RecyclerView. The base layout asks
 * createRefreshableView for that content and then uses the two readiness checks to decide whether
 * a drag should pull the header or footer out. Loading views made through createLoadingView are
 * kept in a list so that setLoadingData can rebuild images and sizes for each of them from one
 * JavaScript options map.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class MRNListPullToRefreshRecyclerView extends MRNListPullToRefreshBaseLayout<RecyclerView> {

    protected RecyclerView mRefreshableView;
    private List<MRNListLoadingLayout> loadingLayoutList;

    static {
        PaladinResources.register("d8383bdc94b270bbddf2314a0551817c");
    }

    public MRNListPullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public MRNListPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Kept in a field because the readiness checks read it directly; they require this to have
        // been called first.
        mRefreshableView = new RecyclerView(context, attrs);
        return mRefreshableView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // An empty list, or one scrolled so that adapter item 0 sits flush at the top, is ready
        // for pull-down. Item 0 showing at top -20 is not.
        if(mRefreshableView.getChildCount() <= 0)
            return true;
        return mRefreshableView.getChildPosition(mRefreshableView.getChildAt(0)) == 0? mRefreshableView.getChildAt(0).getTop() == 0: false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Ready when the last visible child is the adapter's last item and its bottom edge is at
        // or above the RecyclerView's bottom. An adapter must be set.
        // An empty list can always be pulled up.
        if(mRefreshableView.getChildCount() <= 0)
            return true;
        int lastDisplayIndex = mRefreshableView.getChildPosition(mRefreshableView.getChildAt(mRefreshableView.getChildCount()-1));
        // With 20 items, a last child at position 19 whose bottom is not below getBottom() is
        // ready; a last child at position 18 is never ready, whatever its bottom.
        return lastDisplayIndex >= mRefreshableView.getAdapter().getItemCount()-1 ? mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1).getBottom() <= mRefreshableView.getBottom() : false;
    }

    @Override
    protected MRNListLoadingView createLoadingView(Context context, MRNListPullToRefreshBaseLayout.Mode mode, TypedArray attrs) {
        MRNListLoadingView loadingView = super.createLoadingView(context, mode, attrs);
        if(loadingLayoutList == null)
            loadingLayoutList = new ArrayList<>();
        // The cast requires the base layout to create MRNListLoadingLayout instances, or it fails.
        loadingLayoutList.add((MRNListLoadingLayout)loadingView);
        return loadingView;
    }

    public void setLoadingData(ReadableMap loadingDataParams){
        if(loadingLayoutList != null) {
            for (MRNListLoadingLayout loadingLayout : loadingLayoutList) {
                // Each layout gets its own newly built data, so no built drawable or rotation
                // object is shared between them.
                loadingLayout.setLoadingData(MRNListLoadingData.build(getContext(), loadingDataParams));
            }
        }
        // Runs even when no loading layouts were recorded.
        refreshLoadingViewsHeight();
    }
}
