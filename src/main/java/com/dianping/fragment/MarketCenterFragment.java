/*
 * Shows one page of marketing module items in a RecyclerView below a collapsible AppBarLayout,
 * with an optional background image in the top header. setData has to run before the view is
 * created, because initView reads the stored group and position at that point. A spacer view at
 * the top of the list is 20dp tall when expanded and 90dp when collapsed, and setExpand keeps the
 * spacer, the app bar and the state listener in step. Header offset, header state and list
 * scroll-state changes go to a registered OnScrollChangeListener along with the page position.
 * Item exposure events are sent once, the first time the page becomes visible.
 */
package com.dianping.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.activity.MarketCenterActivity;
import com.dianping.adapter.MarketCenterPageAdapter;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dppos.R;
import com.dianping.model.AppMarketingModuleGroup;
import com.dianping.model.AppMarketingModuleItem;
import com.dianping.utils.PXUtils;
import com.dianping.widget.AppBarStateChangeListener;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketCenterFragment extends MerchantFragment {

    /**
     * Page index passed back with every header callback so the receiver can tell pages apart.
     */
    private int position;
    /**
     * Read by initView for the app bar and spacer height, so a setExpand call made before view
     * creation shapes the first layout.
     */
    private boolean isExpand=true;
    private View recyclerHeaderView;
    private AppMarketingModuleGroup data;
    private AppBarStateChangeListener listener;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private View viewSuspend;
    private OnScrollChangeListener onScrollChangeListener;
    /**
     * Ensures exposure events are sent at most once per fragment instance.
     */
    private boolean oceanUploaded;

    static {
        b.a("5947df4500f6a4451ad8288fd84d224a");
    }

    /**
     * Only stores the values and does not rebuild a view that already exists.
     */
    public void setData(int position, AppMarketingModuleGroup data){
        this.position=position;
        this.data=data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(b.a(R.layout.fragment_market_center),container,false);
        initView(view);
        return view;
    }

    public void registerListener(OnScrollChangeListener listener){
        this.onScrollChangeListener=listener;
    }

    private void initView(View view) {
        recyclerView=(RecyclerView) view.findViewById(R.id.lv_market_center);
        viewSuspend =view.findViewById(R.id.view_flow);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.view_app_bar);
        appBarLayout.setExpanded(isExpand);
        ImageView topHeader = (ImageView) view.findViewById(R.id.iv_top_header);
        // Spacer height in pixels for the current state, for example 20dp when expanded or 90dp
        // when collapsed.
        recyclerHeaderView = this.getEmptyView(PXUtils.dip2px(getActivity(), isExpand?20 : 90));
        // When no group is set, the adapter receives null instead of a list.
        MarketCenterPageAdapter marketCenterPageAdapter = new MarketCenterPageAdapter(getActivity(), data != null ? Arrays.asList(data.items) : null, recyclerHeaderView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(marketCenterPageAdapter);
        // The header image is loaded only for a group with a non-empty URL; otherwise the
        // ImageView keeps its layout default.
        if(data!=null && !TextUtils.isEmpty(data.bgImageUrl)){
            Picasso.with(getActivity()).load(data.bgImageUrl).into(topHeader);
        }
        // Must run after appBarLayout and recyclerView are assigned, since it attaches listeners
        // to both.
        offsetUpdate();
    }

    /**
     * Writes one model-view event per item on the "cbg" channel, keyed to MarketCenterActivity's
     * page, with the item id as the string biz_id; a null list sends nothing.
     */
    private void uploadOcean(List<AppMarketingModuleItem> data) {
        if(data!=null){
            for (AppMarketingModuleItem item : data) {
                Map<String, Object> map = new HashMap<>();
                map.put("biz_id",String.valueOf(item.itemId));
                String pageKey = AppUtil.generatePageInfoKey(MarketCenterActivity.class);
                Statistics.getChannel("cbg").writeModelView(pageKey, "b_6pdowe14", map, "c_ayorpjio");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The flag is set even when no data is present yet, so a page shown before setData
            // never reports its items.
            if(!oceanUploaded){
                oceanUploaded = true;
                uploadOcean(data != null ? Arrays.asList(data.items) : null);
            }
        }
    }

    private void offsetUpdate(){
        listener=new AppBarStateChangeListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset, Orientation orientation) {
                if (onScrollChangeListener != null) {
                    // The threshold passed on is a fixed 20dp converted to pixels, alongside the
                    // raw app bar offset.
                    onScrollChangeListener.onHeaderScrolled(MarketCenterFragment.this.position, offset, PXUtils.dip2px(getActivity(),20),orientation);

                }
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (onScrollChangeListener != null) {
                    onScrollChangeListener.onHeaderStateChanged(position, state);
                }
            }
        };
        // The listener is kept in a field so the idle-scroll handler and setExpand can query and
        // set its state.
        appBarLayout.addOnOffsetChangedListener(listener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snap the app bar open or closed once scrolling stops
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    appBarLayout.setExpanded(listener.currentPositionOverHalf(), true);
                }
                // Forwarded for every scroll state, not only idle.
                if (onScrollChangeListener != null) {
                    onScrollChangeListener.onScrollStateChanged(newState);
                }
            }
        });
    }

    /**
     * Full-width spacer of fixed pixel height, tagged "empty" so it can be told apart from item
     * views.
     */
    private View getEmptyView(int height) {
        View view = new View(this.getActivity());
        view.setTag("empty");
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /**
     * Safe to call before the view exists, because each step is skipped while its view or listener
     * is still null; only expanding scrolls the list back to the top.
     */
    public void setExpand(boolean isExpand){
        this.isExpand=isExpand;

        if(isExpand && recyclerView!=null){
            recyclerView.scrollToPosition(0);
        }
        if(appBarLayout!=null){
            appBarLayout.setExpanded(isExpand);
        }
        if(listener!=null){
            listener.setCurrentState(isExpand? AppBarStateChangeListener.State.EXPANDED: AppBarStateChangeListener.State.COLLAPSED);
        }
        if(recyclerHeaderView!=null){
            ViewGroup.LayoutParams params = recyclerHeaderView.getLayoutParams();
            // Recomputes the spacer for the new state, for example 90dp after collapsing.
            params.height=PXUtils.dip2px(getActivity(),this.isExpand?20:90);
            recyclerHeaderView.setLayoutParams(params);
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public View getHeaderView(){
        return recyclerHeaderView;
    }

    public View getSuspendView(){
        return viewSuspend;
    }

    /**
     * Receives header and list scroll events from this page, tagged with its position where
     * relevant.
     */
    public interface OnScrollChangeListener {
        void onHeaderScrolled(int position, int offset, int threshold, AppBarStateChangeListener.Orientation orientation);
        void onHeaderStateChanged(int position, AppBarStateChangeListener.State state);
        void onScrollStateChanged(int newState);
    }
}
