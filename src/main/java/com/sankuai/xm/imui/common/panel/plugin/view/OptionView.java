/*
 * Builds a bottom panel of paged option grids with an optional row of tabs. Each tab owns one
 * ViewPagerAdapter, and clicking a tab swaps that adapter into the single shared ViewPager.
 * Subclasses supply the tab adapter and one pager adapter per page index. Both factory methods are
 * called from this constructor, which runs before any subclass field initialisers. The tab
 * adapter's selectedPosition decides which pager adapter counts as current. The page indicator is
 * hidden when that adapter has fewer than two pages.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.ui.view.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionView extends LinearLayout {
    protected ViewPager viewPager;
    protected PageIndicator pageIndicator;
    protected RecyclerView tabRecyclerView;

    /**
     * Indexed by tab position, it is filled once in the constructor: one entry per tab, or a
     * single entry when there are no tabs or the tab adapter is empty.
     */
    private List<ViewPagerAdapter> pagerAdapters = new ArrayList<>();
    private TabBarAdapter tabBarAdapter;

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.VERTICAL);

        inflate(context, b.a(R.layout.xm_sdk_send_panel_option_view), this);

        viewPager = (ViewPager) findViewById(R.id.option_view_pager);
        pageIndicator = (PageIndicator) findViewById(R.id.option_view_indicator);
        tabRecyclerView = (RecyclerView) findViewById(R.id.option_view_tab);

        // Defaults to one page, so a panel without tabs, or with an empty tab adapter, still asks
        // for a pager adapter at index 0.
        int pageCount = 1;
        TabBarAdapter tabAdapter = createTabBarAdapter();
        if (tabAdapter != null) {
            tabBarAdapter = tabAdapter;
            tabRecyclerView.setVisibility(VISIBLE);
            tabRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            tabRecyclerView.setLayoutManager(layoutManager);
            tabRecyclerView.setAdapter(tabBarAdapter);
            // The tab count is read here, so the tab adapter must already have its delegate when
            // createTabBarAdapter returns. Example: 3 tabs create pager adapters 0, 1 and 2, while
            // 0 tabs keep pageCount at 1.
            pageCount = tabBarAdapter.getItemCount() > 0 ? tabBarAdapter.getItemCount() : pageCount;
        } else {
            tabRecyclerView.setVisibility(GONE);
        }

        for (int i = 0 ; i < pageCount; i ++) {
            ViewPagerAdapter vpAdapter = createViewPagerAdapter(i);
            pagerAdapters.add(vpAdapter);
        }

        // Only the first adapter is attached now. Later tab clicks replace it, including the
        // queued click on the first tab.
        if (!CollectionUtils2.isEmpty(pagerAdapters)) {
            viewPager.setVisibility(VISIBLE);
            viewPager.setPageMargin(ClipboardUtils.dpToPx(context, 16.0F));
            viewPager.setAdapter(pagerAdapters.get(0));
        } else {
            viewPager.setVisibility(GONE);
        }

        // The indicator is wired after the adapter is attached. With tabs, nothing is selected
        // yet, so hasSinglePage is false and the indicator starts visible until the first click
        // evaluates it again.
        pageIndicator.setViewPager(viewPager);
        ((View) pageIndicator).setVisibility(hasSinglePage() ? GONE : VISIBLE);

        ((SimpleItemAnimator) tabRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public TabBarAdapter getTabBarAdapter() {
        return tabBarAdapter;
    }

    /**
     * Returns the adapter for the selected tab. With tabs, selectedPosition is -1 before any
     * click, so this returns null. Without tabs, it always returns the first adapter if one
     * exists.
     */
    public ViewPagerAdapter getCurrentViewPagerAdapter() {
        if (getTabBarAdapter() != null) {
            int position = getTabBarAdapter().getSelectedPosition();
            if (position >= 0 && position < pagerAdapters.size()) {
                return pagerAdapters.get(position);
            }
        } else if (pagerAdapters.size() > 0) {
            return pagerAdapters.get(0);
        }
        return null;
    }

    protected boolean hasSinglePage() {
        ViewPagerAdapter adapter = getCurrentViewPagerAdapter();
        // A null adapter does not count as single, so the indicator stays visible while no tab is
        // selected.
        return adapter != null && adapter.getCount() < 2;
    }

    /**
     * Called from the constructor once for each index from 0 to pageCount-1. The returned adapter
     * is kept and reattached whenever its tab is clicked.
     */
    protected abstract ViewPagerAdapter createViewPagerAdapter(int position);

    /**
     * Called once from the constructor. Returning null hides the tab strip and leaves exactly one
     * page index.
     */
    protected abstract TabBarAdapter createTabBarAdapter();

    public class TabBarAdapter extends GridAdapter {
        /**
         * -1 means no tab is selected. The queued click for the first tab's holder sets this to 0.
         */
        int selectedPosition = -1;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDelegateViewHolder((AdapterDelegate.ViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindViewHolderWithPayloads((AdapterDelegate.ViewHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDelegateViewHolder(parent, viewType);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public AdapterDelegate.ViewHolder createDelegateViewHolder(ViewGroup parent, int viewType) {
            // Because GridAdapter uses the position as the view type, viewType here equals the tab
            // index. The click listener uses it to pick the matching pager adapter.
            AdapterDelegate.ViewHolder viewHolder = super.createDelegateViewHolder(parent, viewType);
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager adapter is set on every click, including a click on the tab that
                    // is already selected.
                    viewPager.setAdapter(pagerAdapters.get(viewType));
                    int position = viewHolder.getLayoutPosition();
                    if (position != selectedPosition) {
                        // The old selection is kept so both the previous and the new tab are
                        // rebound and their backgrounds updated. A previous value of -1 skips the
                        // first refresh.
                        int unselectPosition = selectedPosition;
                        selectedPosition = position;
                        if (unselectPosition >= 0) {
                            TabBarAdapter.this.notifyItemChanged(unselectPosition);
                        }
                        TabBarAdapter.this.notifyItemChanged(position);
                        selectedPosition = position;

                        ((View) pageIndicator).setVisibility(hasSinglePage() ? GONE : VISIBLE);
                    }
                    // The highlight is also set directly on the clicked view, so it shows before
                    // the queued rebind runs.
                    view.setBackgroundResource(R.color.xm_sdk_panel_bg);
                }
            });
            final View itemView = viewHolder.itemView;
            // First Item is selected by default
            if (viewType == 0) {
                // Posted so the click runs after the holder has been bound and laid out, when its
                // layout position is known.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemView.performClick();
                    }
                });
            }
            return viewHolder;
        }

        public void bindViewHolderWithPayloads(AdapterDelegate.ViewHolder holder, int position, List<Object> payloads) {
            // Goes to RecyclerView.Adapter's default payload bind, which ignores payloads and
            // calls the two-argument onBindViewHolder. As a result, notifyItemChanged refreshes
            // also reach the background logic below.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void bindDelegateViewHolder(AdapterDelegate.ViewHolder holder, int position) {
            super.bindDelegateViewHolder(holder, position);
            if (holder != null && holder.itemView != null) {
                // The highlight is chosen from the holder's layout position rather than the
                // position argument. Every other tab gets background 0, which clears a highlight
                // left on a recycled view.
                holder.itemView.setBackgroundResource(selectedPosition == holder.getLayoutPosition() ? R.color.xm_sdk_panel_bg : 0);
            }
        }
    }

}
