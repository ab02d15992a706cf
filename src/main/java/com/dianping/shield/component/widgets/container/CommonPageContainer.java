package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.feature.OverlayViewContainer;

/**
 * The usual container of a Shield page: the agents' slots one under another in a scrolling column,
 * with room above it for the views agents lay over the page. A module page can give it a background
 * and a mask for the whole page and for the column (the list) alone: the page's background lies
 * behind everything, the list's background behind the column, the list's mask over it and the
 * page's mask over everything.
 */
public class CommonPageContainer implements PageContainerInterface<LinearLayout>, OverlayViewContainer {

    /** Whether the page can be pulled past its ends. */
    public enum CommonPageContainerType {
        NORMAL, PULL_TO_X
    }

    /** Whether pulling the page's end refreshes it. */
    public enum PullToRefreshMode {
        PULL_UP_TO_REFRESH, DISABLED, DISABLED_NUM_CHANGE
    }

    private final Context context;
    private RelativeLayout rootView;
    private ScrollView scrollView;
    private LinearLayout agentContainer;
    private View pageBackgroundView;
    private View rvBackgroundView;
    private View rvMaskView;
    private View pageMaskView;

    public CommonPageContainer(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView = new ScrollView(context);
        agentContainer = new LinearLayout(context);
        agentContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(agentContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public ViewGroup addAgentSlot(String agentKey) {
        LinearLayout slot = new LinearLayout(context);
        slot.setOrientation(LinearLayout.VERTICAL);
        slot.setTag(agentKey);
        agentContainer.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return slot;
    }

    @Override
    public void removeAgentSlots() {
        if (agentContainer != null) {
            agentContainer.removeAllViews();
        }
    }

    @Override
    public void scrollToAgent(String agentKey, boolean smooth) {
        View slot = agentKey == null || agentContainer == null ? null : agentContainer.findViewWithTag(agentKey);
        if (slot == null) {
            return;
        }
        if (smooth) {
            scrollView.smoothScrollTo(0, slot.getTop());
        } else {
            scrollView.scrollTo(0, slot.getTop());
        }
    }

    /**
     * This column has no pull gesture: every type behaves as NORMAL.
     */
    public void a(CommonPageContainerType type) {
    }

    /**
     * This column has no pull gesture: every mode behaves as DISABLED.
     */
    public void a(PullToRefreshMode mode) {
    }

    /**
     * Lays the view over the page, in front of the agents' column.
     */
    @Override
    public void addOverlayView(View view, RelativeLayout.LayoutParams params) {
        rootView.addView(view, params);
    }

    /**
     * The listener hears, after each layout of the agents' column, that its rows are counted (when
     * their number changed) and that its content has its height (when that changed).
     */
    public void a(final PageContainerRecyclerView.b listener) {
        if (agentContainer == null || listener == null) {
            return;
        }
        agentContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private int count = -1;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (agentContainer.getChildCount() != count) {
                    count = agentContainer.getChildCount();
                    listener.onCountFinish();
                }
                if (bottom - top != oldBottom - oldTop) {
                    listener.onViewHeightFinish();
                }
            }
        });
    }

    /** The page's root view, the layers' parent (null before the page's view is made). */
    public RelativeLayout getPageContainerRootLayout() {
        return rootView;
    }

    public void setPageBackgroundView(View view, FrameLayout.LayoutParams params) {
        removeLayer(pageBackgroundView);
        pageBackgroundView = addLayer(view, params, 0);
    }

    public void setRvBackgroundViews(View view, FrameLayout.LayoutParams params) {
        removeLayer(rvBackgroundView);
        rvBackgroundView = addLayer(view, params, rootView.indexOfChild(scrollView));
    }

    /**
     * Lays the mask over the column; the column still takes the touches that the mask's painted
     * view (its inner view) does not.
     */
    public void setRvMaskView(View view, View innerView, FrameLayout.LayoutParams params) {
        removeLayer(rvMaskView);
        rvMaskView = addLayer(view, params, rootView.indexOfChild(scrollView) + 1);
    }

    public void setPageMaskView(View view, FrameLayout.LayoutParams params) {
        removeLayer(pageMaskView);
        pageMaskView = addLayer(view, params, rootView.getChildCount());
    }

    private void removeLayer(View old) {
        if (old != null) {
            rootView.removeView(old);
        }
    }

    private View addLayer(View view, FrameLayout.LayoutParams params, int index) {
        if (view != null) {
            RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(params.width, params.height);
            layerParams.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
            rootView.addView(view, index, layerParams);
        }
        return view;
    }
}
