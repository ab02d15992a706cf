/*
 * Provides a two-tab header strip: it inflates a layout with two labels and two indicator images,
 * marks the selected tab with a colored label and a visible image, and reports each change to a
 * TabChangeListener. Clicking the first label selects tab 0, and clicking the second selects tab
 * 1. init selects tab 0 before any listener can be set, so that first selection is never reported.
 * Choosing the tab that is already current does nothing.
 */
package com.dianping.merchant.t.bill.newbill;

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
import com.meituan.android.paladin.b;

public class TabIndicator extends LinearLayout implements View.OnClickListener{

    private TextView tvOne;
    private ImageView ivOne;
    private TextView tvTwo;
    private ImageView ivTwo;
    /**
     * -1 means no tab yet, so init's setSelectedTab(0) is not skipped by the same-tab check.
     */
    private int mCurrentTab = -1;
    private  TabChangeListener mTabChangeListener;

    static {
        b.a("d1c990a25e673b09c54be89504e29274");
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TabIndicator(Context context) {
        this(context, null);
    }
    public TabIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only changes made after this call are reported.
     */
    public void setTabChangeListener(TabChangeListener mTabChangeListener) {
        this.mTabChangeListener = mTabChangeListener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.layout_finance_tab), this, true);
        tvOne = (TextView) findViewById(R.id.tab_tv_one);
        ivOne = (ImageView) findViewById(R.id.tab_iv_one);
        tvTwo = (TextView) findViewById(R.id.tab_tv_two);
        ivTwo = (ImageView) findViewById(R.id.tab_iv_two);
        // Styling is applied here, but no callback is sent, because mTabChangeListener is still
        // null during construction.
        setSelectedTab(0);
        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == tvOne.getId()){
            setSelectedTab(0);
        }else if(v.getId() == tvTwo.getId()){
            setSelectedTab(1);
        }
    }

    private void setSelectedTab(int selectedTab) {
        // Repeated clicks on the current tab send no callback, so the activity does not rebuild
        // its fragment transaction.
        if (selectedTab == mCurrentTab) {
            return;
        }
        if(selectedTab == 0){
            tvOne.setTextColor(Color.parseColor("#ff6633"));
            tvTwo.setTextColor(Color.parseColor("#000000"));
            ivOne.setVisibility(View.VISIBLE);
            ivTwo.setVisibility(View.INVISIBLE);
            if (mTabChangeListener != null) {
                mTabChangeListener.onTabChanged(0);
            }
        }else if(selectedTab == 1 ){
            tvOne.setTextColor(Color.parseColor("#000000"));
            tvTwo.setTextColor(Color.parseColor("#ff6633"));
            ivOne.setVisibility(View.INVISIBLE);
            ivTwo.setVisibility(View.VISIBLE);
            if (mTabChangeListener != null) {
                mTabChangeListener.onTabChanged(1);
            }
        }
        // Updated after styling, so the same-tab check compares against the last tab that was
        // applied.
        mCurrentTab = selectedTab;
    }

    /**
     * Receives only 0 or 1, the index of the newly selected tab.
     */
    interface TabChangeListener{
        void onTabChanged(int tab);
    }
}
