/*
 * Abstract toolbar activity that hosts fragments in tabs. initContentView inflates the tab layout,
 * sets up a SimpleFragmentTabHost over the realtabcontent container and creates one tab per
 * TabInfo2. Each tab's indicator keeps its BadgeView as the view tag; onTabChanged clears it on
 * selection and setTabViewBadge updates it. Touching the tab that is already current is passed to
 * the current fragment when that fragment implements TabFragment.
 */
package com.meituan.epassport.base;

import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public abstract class BaseTabActivity extends BaseToolbarActivity
        implements View.OnTouchListener, TabHost.OnTabChangeListener {

    /**
     * Null until initContentView runs; the setters below check for that, while the tab callbacks
     * assume the tabs already exist.
     */
    private SimpleFragmentTabHost mTabHost;

    /**
     * 加载 tab 布局并创建 tabs
     *
     * @param tabInfos        当前 tabs 的信息配置
     * @param isInvisibleView 传给布局初始化的标记
     */
    protected void initContentView(final TabInfo2[] tabInfos, final boolean isInvisibleView) {
        initContentView(PaladinResources.resolveLayout(R.layout.epassport_zygotekit_activity_base_tab), isInvisibleView);
        // The host must be found and set up before initTabHosts adds tabs, and the tabs must exist
        // before initTabHostParams styles the host.
        mTabHost = (SimpleFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        initTabHosts(tabInfos);
        initTabHostParams();
    }

    /**
     * 加载 tab 布局并创建 tabs
     *
     * @param tabInfos 当前 tabs 的信息配置
     */
    protected void initContentView(final TabInfo2[] tabInfos) {
        initContentView(tabInfos, false);
    }

    /**
     * 根据 TabInfo2 集合创建 tabs
     *
     * @param tabInfos TabInfo2 集合
     */
    private void initTabHosts(final TabInfo2[] tabInfos) {
        if (tabInfos == null) {
            return;
        }
        View indicatorView;
        TextView indicatorText;
        ImageView indicatorIcon;
        BadgeView indicatorBadge;
        TabHost.TabSpec tab;

        for (int i = 0, length = tabInfos.length; i < length; i++) {
            TabInfo2 indicator = tabInfos[i];
            indicatorView = View.inflate(this, PaladinResources.resolveLayout(R.layout.epassport_zygotekit_tab_indicator), null);
            indicatorText = (TextView) indicatorView.findViewById(R.id.tab_title);
            indicatorText.setText(getString(indicator.getTitleRes()));
            indicatorText.setTextColor(getResources().getColor(R.color.epassport_tab_title_color));
            indicatorIcon = (ImageView) indicatorView.findViewById(R.id.tab_icon);
            indicatorIcon.setImageDrawable(getResources().getDrawable(indicator.getIconRes()));
            indicatorBadge = (BadgeView) indicatorView.findViewById(R.id.tab_badge);
            indicatorBadge.setTodoBadgeSize(8.0F);
            indicatorView.setTag(indicatorBadge);
            // The tag is the title followed by this activity's toString(), so tabs with the same
            // title in different activity instances get different tags; getCurrentFragment looks
            // fragments up by this tag.
            tab = mTabHost.newTabSpec(getString(indicator.getTitleRes()) + toString());
            tab.setIndicator(indicatorView);
            mTabHost.addTab(tab, indicator.getFragmentClass(), null);
            // Child i of the tab widget is the indicator just added, so widget indexes match
            // positions in tabInfos.
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
        }

        // The change listener is attached only after the first tab is selected, so this initial
        // selection never reaches onTabChanged through it.
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.getTabWidget().setDividerDrawable(null);
    }

    /**
     * 在 tabs 被创建后进行“属性配置”时调用的方法，可重写以实现配置的个性化。
     */
    protected void initTabHostParams() {
        UIParams params = getUIParams();
        if (params == null) {
            return;
        }
        // textColorAlt is used as a colour resource id and resolved in setTabBackgroundColor.
        setTabBackgroundColor(params.textColorAlt);
    }

    @Override
    public void onTabChanged(String tabId) {
        int nTabCount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < nTabCount; i++) {
            final View view = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                view.setSelected(true);
                // 进入页面后清除 badge
                final BadgeView badgeView = (BadgeView) mTabHost.getTabWidget().getChildAt(i).getTag();
                // Null text clears the badge once its tab is opened.
                badgeView.setText(null);
            } else {
                view.setSelected(false);
            }
        }
        onTabClicked(mTabHost.getCurrentTab(), mTabHost.getCurrentTabView());
    }

    /**
     * Tab 被点击时的方法
     *
     * @param currentTabIndex 当前 tab 的 index 值
     * @param currentTabView  当前 tab 的 view 值
     */
    protected void onTabClicked(int currentTabIndex, View currentTabView) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gives the activity's own touch handling the event first; the tab keeps its normal
        // handling whenever false is returned.
        super.onTouchEvent(event);

        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // 再次按下当前 tab 时交给当前 Fragment 处理
        if (v.equals(mTabHost.getCurrentTabView())) {
            Fragment currentFragment = getCurrentFragment();
            // Returning true consumes the press, so a reselect handled by a TabFragment stops
            // here; in every other case false lets the tab handle the touch.
            if (currentFragment != null && currentFragment instanceof TabFragment) {
                ((TabFragment) currentFragment).onTabReselected();
                return true;
            }
        }
        return false;
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * 设置 Tab 的背景颜色
     *
     * @param colorRes 颜色的 resourceId 值
     */
    protected void setTabBackgroundColor(@ColorRes int colorRes) {
        if (mTabHost == null) {
            return;
        }
        mTabHost.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * 设置 Tab 的角标
     *
     * @param index      Tab 的索引值
     * @param badgeCount 角标的数量
     */
    protected void setTabViewBadge(int index, int badgeCount) {
        if (mTabHost == null) {
            return;
        }
        ((BadgeView) mTabHost.getTabWidget().getChildAt(index).getTag()).setBadgeCount(badgeCount);
    }

}
