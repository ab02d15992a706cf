/*
 * Keeps the action bar's tabs and a ViewPager in step. addTab records a page's bank list and pay
 * amount under the next index, and the tab carries that index as its tag. Each of the tab and page
 * listeners moves the other side only when it is not already there, so neither call echoes back
 * into a loop.
 */
package com.meituan.android.cashier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.meituan.android.cashier.fragment.MTCBankListFragment;
import com.meituan.android.cashier.model.bean.BankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The bank list's tabs (credit cards, debit cards) in the action bar, each a page of the pager with
 * its banks; choosing a tab turns the pager and turning the pager selects the tab.
 */
public class BankTabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    private final ActionBar actionBar;
    private final ViewPager viewPager;
    /**
     * pages and payMoneys are parallel lists: index i of both belongs to the tab tagged i.
     */
    private final List<List<BankCard>> pages = new ArrayList<>();
    private final List<Double> payMoneys = new ArrayList<>();

    public BankTabsAdapter(ActionBarActivity activity, FragmentManager fragmentManager, ViewPager pager) {
        super(fragmentManager);
        actionBar = activity.getSupportActionBar();
        viewPager = pager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /** Adds a tab showing the banks; the selected one is shown first. */
    public void addTab(ActionBar.Tab tab, List<BankCard> banks, double payMoney, boolean selected) {
        // The tag is the index the new page gets, e.g. 0 for the first tab and 1 for the second.
        tab.setTag(pages.size());
        tab.setTabListener(this);
        pages.add(banks);
        payMoneys.add(payMoney);
        // The pager learns of the new page before the tab is added, because adding a selected tab
        // may call onTabSelected, which turns the pager to that index.
        notifyDataSetChanged();
        actionBar.addTab(tab, selected);
    }

    @Override
    public Fragment getItem(int position) {
        return MTCBankListFragment.newInstance(pages.get(position), payMoneys.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Object tag = tab.getTag();
        if (tag instanceof Integer && viewPager.getCurrentItem() != (Integer) tag) {
            viewPager.setCurrentItem((Integer) tag);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page can exist briefly before its tab is added, so positions past the tab count are
        // left alone.
        if (position < actionBar.getTabCount() && actionBar.getSelectedNavigationIndex() != position) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
