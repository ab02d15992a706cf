/*
 * Keeps one horizontal row of equally wide text tabs in step with a ViewPager, one tab for each
 * adapter page, titled by getPageTitle. The indicator registers itself as the pager's page-change
 * listener and recolours the tabs whenever a page is selected. It forwards every pager callback to
 * the one listener set through setOnPageChangeListener.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab a page of the pager, titled by the adapter's page titles: tapping a tab shows its page,
 * and the pager's page changes are handed on to the listener given here.
 */
public class VerifyRecordTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public VerifyRecordTabPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public VerifyRecordTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks from the previous pager so its page changes no longer recolour these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        // The pager must already have its adapter, since the tab count and titles come from it.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // markSelected casts every child to TextView, so the indicator's children must stay these
        // tabs.
        markSelected(pager.getCurrentItem());
    }

    /**
     * Needs setViewPager first; the tabs are recoloured here at once rather than waiting for the
     * pager's callback.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        markSelected(item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void markSelected(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == item);
            // The selected tab takes the highlight colour also used for CalendarView's picked day;
            // the others take the plain text colour.
            tab.setTextColor(i == item ? Color.parseColor("#FF6633") : Color.parseColor("#FF333333"));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Recolours before forwarding, so the forwarded listener sees tabs that already match the
        // page.
        markSelected(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
