/*
 * A two-tab header that inflates its layout into itself and tracks which tab is selected. Clicking
 * a tab's text runs setSelectedTab. That method highlights the chosen text and indicator icon,
 * dims the other tab, and reports the index to the listener. The first tab is selected inside the
 * constructor, before any listener can be set, so that first selection is not reported.
 */
package com.dianping.bill;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

public class TabIndicator extends LinearLayout implements View.OnClickListener {
    //tab切换监听
    interface TabChangeListener {

        /**
         * Receives 0 for the first tab and 1 for the second.
         */
        void onTabChanged(int tabIndex);
    }

    //每个tab由文字和下方的指示图标组成，选中时显示图标
    private TextView tabTextOne;
    private ImageView tabIconOne;
    private TextView tabTextTwo;
    private ImageView tabIconTwo;
    //当前选中tab
    private int selectedTab = -1;
    /**
     * Null until setTabChangeListener is called, and checked before every callback.
     */
    private TabChangeListener tabChangeListener;

    static {
        com.meituan.android.paladin.b.a("c4b84b848b832a86cb387547f700c1c2");
    }

    /**
     * Can only be called after construction, so the listener hears about clicks but not about the
     * default selection.
     */
    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors lead here, so the views are inflated and tab 0 is selected however the view
     * is created.
     */
    public TabIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is attached to this LinearLayout, so the findViewById calls below search its
        // children.
        LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.layout_finance_tab), this, true);
        tabTextOne = (TextView) findViewById(R.id.tab_tv_one);
        tabIconOne = (ImageView) findViewById(R.id.tab_iv_one);


        tabTextTwo = (TextView) findViewById(R.id.tab_tv_two);
        tabIconTwo = (ImageView) findViewById(R.id.tab_iv_two);

        //默认选中第一个
        setSelectedTab(0);

        // Only the two text views take clicks; the icons do not.
        tabTextOne.setOnClickListener(this);
        tabTextTwo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tabTextOne.getId()) {
            setSelectedTab(0);

        } else if (v.getId() == tabTextTwo.getId()) {
            setSelectedTab(1);

        }
    }

    private void setSelectedTab(int selectedTab) {
        // The starting value of -1 makes the first call always take effect. Re-selecting the
        // current tab returns early, with no redraw and no callback.
        if (selectedTab == this.selectedTab) {
            return;
        } else if (selectedTab == 0) {
            // The selected tab gets text colour #ff6633 and a visible icon. INVISIBLE keeps the
            // other icon's space, so the layout does not shift.
            tabTextOne.setTextColor(Color.parseColor("#ff6633"));
            tabTextTwo.setTextColor(Color.parseColor("#000000"));
            tabIconOne.setVisibility(View.VISIBLE);
            tabIconTwo.setVisibility(View.INVISIBLE);
            if (null != tabChangeListener) {
                tabChangeListener.onTabChanged(0);
            }
        } else if (selectedTab == 1) {
            tabTextOne.setTextColor(Color.parseColor("#000000"));
            tabTextTwo.setTextColor(Color.parseColor("#ff6633"));
            tabIconOne.setVisibility(View.INVISIBLE);
            tabIconTwo.setVisibility(View.VISIBLE);
            if (null != tabChangeListener) {
                tabChangeListener.onTabChanged(1);
            }
        }
        // Any index other than 0 or 1 changes no view and fires no callback, but is still stored.
        this.selectedTab = selectedTab;
    }
}
