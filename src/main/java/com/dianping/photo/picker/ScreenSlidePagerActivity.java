package com.dianping.photo.picker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.dianping.base.app.NovaActivity;
import com.dianping.dppos.R;

/**
 * A screen that pages through pictures: a full-screen ViewPager whose adapter the screen gives in
 * pagerAdapter(), opened at the page of the "position" param (or the page a screen sets in
 * currentPage before the pages are set). The adapter is set once the screen's onCreate has filled
 * its data, so the pager's first count is the real one.
 */
public abstract class ScreenSlidePagerActivity extends NovaActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    /** The page shown (kept as the user pages). */
    protected int currentPage;
    /** The title of the progress dialog a screen shows while it loads, or null. */
    protected String dlgProgressTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPage = getIntParam("position", 0);
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.pager);
        setContentView(viewPager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        viewPager.setAdapter(pagerAdapter());
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        viewPager.addOnPageChangeListener(this);
    }

    /** The pages; asked for once the screen's onCreate has run. */
    protected abstract PagerAdapter pagerAdapter();

    public ViewPager viewPager() {
        return viewPager;
    }

    /** The page shown. */
    public int currentPageIndex() {
        return currentPage;
    }

    /** Tells the pager the pages changed. */
    public void notifyDataSetChanged() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
