package com.dianping.merchant.t.bill.details.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages a fixed set of fragments, one a title; the page count is the number of fragments.
 */
public class SimpleViewPageAdapter extends FragmentPagerAdapter {

    private Fragment[] pages;
    private String[] titles;

    public SimpleViewPageAdapter(FragmentManager fm, Fragment[] pages, String[] titles) {
        super(fm);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
