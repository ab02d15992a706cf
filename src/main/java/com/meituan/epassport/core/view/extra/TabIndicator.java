/*
 * A two-tab header that mirrors a ViewPager. init inflates the layout, takes the left and right
 * TextViews and the divider, and wires each tab's click to onTabClicked. setViewPager attaches a
 * page-change listener, copies the page titles into the tabs, and hides the right tab and divider
 * when there is only one page. Selection flows both ways: a tab click moves the pager and restyles
 * the tabs, and a swipe reaches setSelectedTab through the listener. setSelectedTab colors the
 * current tab and disables it, and gives the other tab a second color and keeps it clickable.
 */
package com.meituan.epassport.core.view.extra;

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

public class TabIndicator extends LinearLayout {

    static {
        PaladinResources.register("fc405cc0fe19b842ed129d293c3eace1");
    }

    /**
     * Always two slots: index 0 is the left tab and index 1 the right. Each constructor sizes the
     * array before init fills it.
     */
    private TextView[] tabViews;

    private ViewPager viewPager;

    private View middleDivider;

    private ViewPager.OnPageChangeListener pageListener;

    private int selectedIndex;

    public TabIndicator(Context context) {
        super(context);
        tabViews = new TextView[2];
        init();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tabViews = new TextView[2];
        init();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabViews = new TextView[2];
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        tabViews = new TextView[2];
        init();
    }

    private void init() {
        inflate(getContext(), PaladinResources.resolve(R.layout.epassport_pretty_tab_indicator), this);
        tabViews[0] = findViewById(R.id.left_tab);
        tabViews[1] = findViewById(R.id.right_tab);
        middleDivider = findViewById(R.id.middle_divider);
        bindTabClick(0);
        bindTabClick(1);
    }

    @Nullable
    public TextView getChild(int index) {
        // Returns null for any index outside 0..1, so callers such as setSelectedTab skip
        // out-of-range positions instead of failing.
        return index >= 0 && index <= 1 ? tabViews[index] : null;
    }

    private void bindTabClick(int index) {
        TextView child = getChild(index);
        if (child == null) {
            return;
        }
        child.setOnClickListener(TabClickListener.create(this, index));
    }

    /**
     * Ignored until setViewPager has created pageListener. The listener is called directly so the
     * tabs restyle even when the clicked page is already current, a case in which ViewPager
     * reports no new selection.
     */
    final void onTabClicked(int index, View view) {
        if (pageListener == null) {
            return;
        }
        pageListener.onPageSelected(index);
        viewPager.setCurrentItem(index, true);
        setSelectedTab(index);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches the listener from the previously attached pager, so that pager no longer drives
        // these tabs.
        if (this.viewPager != null && pageListener != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            // Clears the remembered selection before the new listener reports the pager's current
            // page.
            selectedIndex = -1;
            createPageListener();
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.addOnPageChangeListener(pageListener);
            // Styles the tabs for the pager's current page right away, because adding a listener
            // does not report a selection by itself.
            pageListener.onPageSelected(viewPager.getCurrentItem());
            int count = this.viewPager.getAdapter().getCount();
            // With one page only the left tab stays visible; with two pages both remain.
            if (count == 1) {
                middleDivider.setVisibility(GONE);
                tabViews[1].setVisibility(GONE);
            }
            for (int i = 0; i < count; i++) {
                CharSequence tabTitle = viewPager.getAdapter().getPageTitle(i);
                // An empty title keeps the layout's own text. The length check drops the titles of
                // any page past the second instead of indexing beyond tabViews.
                if (!TextUtils.isEmpty(tabTitle) && tabViews.length > i) {
                    tabViews[i].setText(tabTitle);
                }
            }
        }
    }

    private void createPageListener() {
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the page count is not 1 or 2, the styling stays unchanged.
                if (!hasValidPageCount()) {
                    return;
                }
                setSelectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Position 0 pairs with 1 and 1 with 0. For any other position, for example 2, both lookups (2
     * and -1) return null and nothing changes. The current tab is disabled so tapping it again
     * does nothing, while the other tab stays enabled to take clicks.
     */
    private void setSelectedTab(int position) {
        selectedIndex = position;
        TextView currentTab = getChild(position);
        TextView nextTab = getChild(1 - position);
        if (currentTab != null && nextTab != null) {
            currentTab.setTextColor(getResources().getColor(R.color.epassport_pw_text));
            currentTab.setEnabled(false);
            nextTab.setTextColor(getResources().getColor(R.color.epassport_status_bar_color));
            nextTab.setEnabled(true);
        }
    }

    /**
     * True only for 1 or 2 pages, matching the two tab slots. A pager without an adapter counts as
     * invalid.
     */
    private boolean hasValidPageCount() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }
        int count = viewPager.getAdapter().getCount();
        return count > 0 && count <= 2;
    }

    public void setTabTextColors(@ColorInt int color) {
    }

    public void setSelectedTabIndicatorColor(@ColorInt int color) {
    }
}
