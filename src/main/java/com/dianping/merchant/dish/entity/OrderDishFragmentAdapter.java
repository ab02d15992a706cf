/*
 * Supplies the two web pages of the order screen, each as an OrderDishTabFragment whose URL
 * carries the account's edper and whose tag is its position.
 */
package com.dianping.merchant.dish.entity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dianping.merchant.dish.OrderDishTabFragment;
import com.dianping.web.zeus.component.MerchantZeusFragment;

public class OrderDishFragmentAdapter extends FragmentStatePagerAdapter {
    private String edper;

    public OrderDishFragmentAdapter(FragmentManager fm, String edper) {
        super(fm);
        this.edper = edper;
    }

    @Override
    public MerchantZeusFragment getItem(int position) {
        MerchantZeusFragment fragment = null;
        // Tags "0" and "1" must equal the position strings OrderDishActivity broadcasts on a tab
        // change. Other positions return null, and getCount keeps them out of range.
        switch (position) {
            case 0:
                fragment = OrderDishTabFragment.newInstance("https://e.merchant.example/mhobbit/page/queryorders?edper=" + edper, "0");
                break;
            case 1:
                fragment = OrderDishTabFragment.newInstance("https://e.merchant.example/mhobbit/shopmenu?edper=" + edper, "1");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
