/*
 * Base screen that pairs a TabView strip with a ViewPager, with subclasses supplying both
 * adapters. onCreate attaches the adapters, and if their counts match it wires tab clicks to
 * switch the pager page without animation. Each click then calls onTabChanged, which is empty here
 * and meant to be overridden.
 */
package com.dianping.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dianping.base.entity.TabAdapter;
import com.dianping.base.widget.TabView;
import com.dianping.dputils.DSLog;

public abstract class ZeusFragmentTabActivity extends MerchantActivity {

    private ViewPager viewPager;
    private TabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dianping.dppos.R.layout.activity_zeus_fragmenttabactivity);
        viewPager = (ViewPager) findViewById(com.dianping.dppos.R.id.viewPager);
        tabView = (TabView) findViewById(com.dianping.dppos.R.id.tabLayout);
        viewPager.setAdapter(getViewPagerAdapter());
        tabView.setTabAdapter(getTabAdapter());
        // Unequal counts log an error and finish before any click listener or initial selection is
        // installed; equal counts end with tab 0 selected.
        if (getTabAdapter().getCount() != getViewPagerAdapter().getCount()) {
            DSLog.e("The count of viewpager and tab's subview must be equal.");
            finish();
        } else {
            tabView.setTabItemClickListener(new TabView.TabItemClickListener() {
                @Override
                public void clickItem(int position) {
                    viewPager.setCurrentItem(position, false);
                    onTabChanged(position);
                }
            });
            tabView.setSelectedTab(0);
        }

    }

    public TabView getTabView() {
        return tabView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public abstract TabAdapter getTabAdapter();

    public abstract FragmentStatePagerAdapter getViewPagerAdapter();

    protected void onTabChanged(int position) {

    }
}
