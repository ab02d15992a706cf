/*
 * Supplies the four pages of the main screen by position: a native home page, two web pages and a
 * user page.
 */
package com.dianping.merchant.main.entity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dianping.merchant.main.fragment.MainHomeFragment;
import com.dianping.merchant.main.fragment.MainWebFragment;
import com.dianping.fragment.UserMainFragment;
import com.dianping.web.zeus.component.MerchantZeusFragment;

public class MainViewPager extends FragmentStatePagerAdapter {

    public MainViewPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MainHomeFragment();
                break;
            case 1:
                fragment = MainWebFragment.newInstance("http://e.merchant.example/shopclaim/expertise/list");
                break;
            case 2:
                fragment = MerchantZeusFragment.newInstance("http://e.merchant.example/shopportal/tool", false);
                break;
            case 3:
                fragment = new UserMainFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
