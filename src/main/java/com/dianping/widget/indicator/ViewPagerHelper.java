/*
 * Wires a ViewPager to a ViewpagerIndicator. It adds a page-change listener that forwards each of
 * the three callbacks unchanged, then tells the indicator the pager's current page at once.
 */
package com.dianping.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * Joins an indicator to a ViewPager, so the indicator follows the pager's pages.
 */
public class ViewPagerHelper {

    public static void bind(final ViewpagerIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // The listener only fires on later changes, so without this call the indicator would not
        // learn the starting page until the pager first moves.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
