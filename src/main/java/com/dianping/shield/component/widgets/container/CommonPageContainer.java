package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.feature.k;

/**
 * The usual container of a Shield page: the agents' slots one under another in a scrolling column,
 * with room above it for the views agents lay over the page.
 */
public class CommonPageContainer implements PageContainerInterface<LinearLayout>, k {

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
    public void a(View view, RelativeLayout.LayoutParams params) {
        rootView.addView(view, params);
    }
}
