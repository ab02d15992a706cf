package com.dianping.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.dianping.dppos.R;

/**
 * A screen of fragment tabs along the bottom: each tab is added with its tag, the layout of its
 * indicator and its fragment's class, and a change of tab is told to onTabChanged after the tab's
 * fragment is shown.
 */
public class FragmentTabActivity extends MerchantActivity implements TabHost.OnTabChangeListener {

    protected FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_activity);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
    }

    /** Adds a tab whose indicator is the given layout and whose page is a fragment of the class, made with args. */
    public void addTab(String tag, int indicatorLayout, Class<?> fragmentClass, Bundle args) {
        View indicator = LayoutInflater.from(this).inflate(indicatorLayout, mTabHost.getTabWidget(), false);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), fragmentClass, args);
    }

    @Override
    public void onTabChanged(String tabId) {
    }
}
