/*
 * Pages a fixed list of prebuilt views through a ViewPager: each page is the view at its list
 * index, added to the pager container when instantiated and removed when destroyed.
 */
package com.dianping.communication.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class SummaryAdapter extends PagerAdapter {
    static {
        b.a("9eca3e6c959d97bc6ed2bf593cbcd4e5");
    }

    private ArrayList<View> views;

    public SummaryAdapter() {
    }

    public SummaryAdapter(ArrayList<View> views) {
        this.views = views;
    }
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
