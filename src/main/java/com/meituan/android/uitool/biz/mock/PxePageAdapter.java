/*
 * Serves a caller-supplied list of fragments to a ViewPager: page i is the i-th fragment in the
 * list, and the page count is the list size.
 */
package com.meituan.android.uitool.biz.mock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meituan.android.paladin.b;

import java.util.List;

public class PxePageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    static {
        b.a("288e08ae073c1a9736e495061adfdb83");
    }

    public PxePageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
