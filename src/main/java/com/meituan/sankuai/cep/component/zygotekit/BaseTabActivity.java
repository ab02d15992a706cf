/*
 * Base activity that fills the toolbar base layout with a tab host of fragments. A subclass passes
 * TabInfo entries to initContentView, which builds an indicator view with a title, icon and badge
 * for each entry and registers that entry's fragment class. Each indicator keeps its BadgeView as
 * its view tag, which is how onTabChanged and setTabViewBadge reach the badge later. A touch on
 * the tab that is already selected goes to its fragment when that fragment is a TabTouchFragment.
 */
package com.meituan.sankuai.cep.component.zygotekit;

import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public abstract class BaseTabActivity extends BaseToolbarActivity implements
        View.OnTouchListener, TabHost.OnTabChangeListener {
    private SimpleFragmentTabHost mTabHost;

    protected void initContentView(TabInfo[] tabInfos, boolean isTransparent) {
        // The superclass call builds the UIParams, so initTabHostParams must run after it. setup
        // must come before any addTab so the host knows its fragment manager and container.
        initContentView(R.layout.zygotekit_activity_base_tab, isTransparent);

        // Tabhost
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        initTabHosts(tabInfos);
        initTabHostParams();
    }

    protected void initContentView(TabInfo[] tabInfos) {
        initContentView(tabInfos, false);
    }

    private void initTabHosts(TabInfo[] tabInfos) {
        if (tabInfos == null) {
            return;
        }

        for (int i = 0, len = tabInfos.length; i < len; i++) {
            TabInfo ta = tabInfos[i];

            // 加载tab的指示器，设置图标和文字
            View view = View.inflate(this, R.layout.zygotekit_tab_indicator, null);

            TextView tabTitleText = view.findViewById(R.id.tab_title);
            tabTitleText.setText(getString(ta.getTitleRes()));
            tabTitleText.setTextColor(getResources().getColor(R.color.tab_title_color));

            ImageView tabIcon = view.findViewById(R.id.tab_icon);
            tabIcon.setImageDrawable(getResources().getDrawable(ta.getIconRes()));

            BadgeView badgeView = view.findViewById(R.id.tab_badge);
            badgeView.setTodoBadgeSize(8);
            view.setTag(badgeView);

            // Appending the activity's toString() to the title keeps tab tags distinct per
            // activity instance; getCurrentFragment looks up the fragment by the current tab tag.
            TabHost.TabSpec indicator = mTabHost.newTabSpec(getString(ta.getTitleRes()) + toString());
            indicator.setIndicator(view);
            mTabHost.addTab(indicator, ta.getFragmentClass(), null);
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
        }

        // The change listener is set only after tab 0 is selected, so this first selection does
        // not reach onTabChanged.
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.getTabWidget().setDividerDrawable(null);
    }

    protected void initTabHostParams() {
        final UIParams uiParams = getUIParams();
        if (uiParams != null) {
            setTabBackgroundColor(uiParams.tabBackgroundColor);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        int count = mTabHost.getTabWidget().getTabCount();

        for (int i = 0; i < count; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            // Only the selected tab is marked selected and has its badge text cleared; the other
            // tabs keep their badges.
            if (i == mTabHost.getCurrentTab()) {
                v.setSelected(true);
                BadgeView badgeView = (BadgeView) mTabHost.getTabWidget().getChildAt(i).getTag();
                badgeView.setText(null);
            } else {
                v.setSelected(false);
            }
        }

        onTabClicked(mTabHost.getCurrentTab(), mTabHost.getCurrentTabView());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for a press on the current tab consumes the touch so the tab widget does
        // not handle it; every other touch returns false and is handled normally.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView())) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof TabTouchFragment) {
                ((TabTouchFragment) fragment).onTabTouch();
                return true;
            }
        }

        return false;
    }

    protected void onTabClicked(int index, View v) {
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    protected void setTabBackgroundColor(@ColorRes int colorRes) {
        if (mTabHost != null) {
            mTabHost.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * The tabs must already be built and index must be a valid tab position, because the BadgeView
     * is read from that indicator's tag.
     */
    protected void setTabViewBadge(int index, int badge) {
        if (mTabHost != null) {
            BadgeView badgeView = (BadgeView) mTabHost.getTabWidget().getChildAt(index).getTag();
            badgeView.setBadgeCount(badge);
        }
    }
}
