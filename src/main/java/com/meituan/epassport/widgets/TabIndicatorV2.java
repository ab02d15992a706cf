/*
 * Two-tab header for a ViewPager, with left and right text tabs split by a divider. init inflates
 * the layout and wires each tab's clicks. setViewPager installs a page-change listener, syncs the
 * colours to the current page and copies page titles into the tabs. Selection from swipes and from
 * tab clicks both goes through updateTabColors, which highlights and disables one tab and
 * re-enables the other. Only one or two pages are handled: title copying stops after the second,
 * and page-selected events for larger adapters are ignored.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class TabIndicatorV2 extends LinearLayout {
    /**
     * Slot 0 is the left tab and slot 1 the right; getChild limits all access to these two.
     */
    private TextView[] tabs = new TextView[2];
    private View divider;
    private ViewPager.OnPageChangeListener pageListener;
    private ViewPager viewPager;
    /**
     * Last position passed to updateTabColors; reset to -1 by setViewPager until its sync call
     * sets it.
     */
    private int selectedIndex;

    static {
        PaladinResources.register("17187c48fbb9e703ee8c885914aae48c");
    }

    public TabIndicatorV2(Context context) {
        super(context);
        init();
    }

    public TabIndicatorV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabIndicatorV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabIndicatorV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), PaladinResources.resolve(R.layout.epassport_pretty_tab_indicator), this);
        tabs[0] = (TextView) findViewById(R.id.left_tab);
        tabs[1] = (TextView) findViewById(R.id.right_tab);
        divider = findViewById(R.id.middle_divider);
        bindTabClick(0);
        bindTabClick(1);
    }

    public void setSelectedTabIndicatorColor(@ColorInt int color) {
        //no use
    }

    public void setTabTextColors(@ColorInt int color) {
        // no use
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first so it no longer drives these tabs.
        if (this.viewPager != null && pageListener != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // A null pager, or one without an adapter, is stored but gets no new listener, titles or
        // initial colours.
        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }
        selectedIndex = -1;
        createPageListener();
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        // Syncs the colours to the page the pager already shows, since no selection event fires
        // for it.
        pageListener.onPageSelected(viewPager.getCurrentItem());
        int pageCount = this.viewPager.getAdapter().getCount();
        // A single page hides the right tab and the divider, leaving only the left tab.
        if (pageCount == 1) {
            divider.setVisibility(GONE);
            tabs[1].setVisibility(GONE);
        }
        for (int i = 0; i < pageCount; i++) {
            CharSequence tabTitle = viewPager.getAdapter().getPageTitle(i);
            // Empty titles keep the layout's text, and the length check skips pages past the
            // second.
            if (!TextUtils.isEmpty(tabTitle) && tabs.length > i) {
                tabs[i].setText(tabTitle);
            }
        }
    }

    private void createPageListener() {
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //no use
            }

            @Override
            public void onPageSelected(int position) {
                if (!hasValidAdapter()) {
                    return;
                }
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no use
            }
        };
    }

    private void updateTabColors(int position) {
        selectedIndex = position;
        TextView current = getChild(position);
        // 1 - position pairs 0 with 1; for any other position one side is null and no colour
        // changes, though selectedIndex is still updated.
        TextView other = getChild(1 - position);
        if (current != null && other != null) {
            // onSelected
            current.setTextColor(getResources().getColor(R.color.epassport_pw_text));
            // The selected tab is disabled, so tapping it again gets no touch click; the other tab
            // is re-enabled.
            current.setEnabled(false);
            // onUnSelected
            other.setTextColor(getResources().getColor(R.color.epassport_status_bar_color));
            other.setEnabled(true);
        }
    }

    /**
     * Accepts only adapters with one or two pages, matching the two tab slots.
     */
    private boolean hasValidAdapter() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return false;
        }
        int pageCount = viewPager.getAdapter().getCount();
        return pageCount > 0 && pageCount <= 2;
    }

    @Nullable
    public TextView getChild(int index) {
        // Out-of-range indices give null instead of throwing, and callers check for it.
        if (index >= 0 && index <= 1) {
            return tabs[index];
        } else {
            return null;
        }
    }

    private void bindTabClick(int index) {
        TextView child = getChild(index);
        if (child == null) {
            return;
        }
        child.setOnClickListener(TabClickListener.create(this, index));
    }

    /**
     * Does nothing until setViewPager has created the listener and kept a pager; then it moves the
     * pager with a smooth scroll and recolours the tabs.
     */
    final void onTabClicked(int index, View view) {
        if (pageListener == null || viewPager == null) {
            return;
        }
        pageListener.onPageSelected(index);
        viewPager.setCurrentItem(index, true);
        updateTabColors(index);
    }
}
