/*
 * Horizontal bar of equally wide tabs, built from parallel icon and label lists. One shared click
 * listener turns the clicked view into an index with indexOfChild, moves the selected state,
 * records mCurrentSelectedTab and notifies the listener. selectTab repeats this from code, and
 * updateBadge shows or hides a count on one tab. setTab rebuilds every tab and resets the
 * selection to none.
 */
package com.dianping.ktv.booking.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.List;

/**
 * 带标记的底部页签栏
 */
public class KTVBottomTabView extends LinearLayout {


    /**
     * -1 means nothing is selected. getChildAt(-1) returns null, so the first selection has no
     * previous tab to clear.
     */
    private int INVALID_SELECTED_TAB = -1;

    private int mCurrentSelectedTab;

    private OnTabSelectListener mOnTabSelectListener;

    private OnClickListener mCommonOnClickListener;

    static {
        b.a("8e8b07f66e3d0ad6d907130c8e1de69c");
    }

    public KTVBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentSelectedTab = INVALID_SELECTED_TAB;
        init();
    }

    private void init() {
        mCommonOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedTab = indexOfChild(v);
                // Clicking the tab that is already selected does nothing, and the listener is not
                // called again.
                if (selectedTab == mCurrentSelectedTab) {
                    return;
                }
                View currentSelected = getChildAt(mCurrentSelectedTab);
                if (currentSelected != null) {
                    currentSelected.setSelected(false);
                }
                v.setSelected(true);
                mCurrentSelectedTab = selectedTab;
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelect(v, selectedTab);
                }
            }
        };
    }

    /**
     * 设置页签的数据信息
     *
     * @param imgDrawableList 页签对应的图标
     * @param contentList     页签对应的内容
     */
    public void setTab(List<Drawable> imgDrawableList, List<String> contentList) {
        removeAllViews();
        // The selection is reset even when the arguments are rejected, so bad input leaves an
        // empty bar with nothing selected.
        mCurrentSelectedTab = INVALID_SELECTED_TAB;
        // Lists of different sizes produce no tabs at all, not a partial set.
        if (imgDrawableList == null || contentList == null || imgDrawableList
                .size() != contentList.size()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int tabCount = imgDrawableList.size();
        for (int i = 0; i != tabCount; ++i) {
            KTVBadgeTabItemView tabView = (KTVBadgeTabItemView) inflater
                    .inflate(b.a(R.layout.ktv_badge_tab_item_view_layout),
                            this, false);
            tabView.setText(contentList.get(i));
            tabView.setDrawable(imgDrawableList.get(i));
            tabView.setOnClickListener(mCommonOnClickListener);
            // Zero width with weight 1 gives each tab an equal share; three tabs get a third each.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    /**
     * 代码设置选中项，效果等同于点击触发
     */
    public void selectTab(int index) {
        // An index outside 0..childCount-1, including -1, is silently ignored, so this method
        // cannot clear the selection.
        if (index >= 0 && index < getChildCount()) {
            if (index == mCurrentSelectedTab) {
                return;
            }
            View currentSelected = getChildAt(mCurrentSelectedTab);
            if (currentSelected != null) {
                currentSelected.setSelected(false);
            }
            View newSelectTab = getChildAt(index);
            newSelectTab.setSelected(true);
            mCurrentSelectedTab = index;
            if (mOnTabSelectListener != null) {
                mOnTabSelectListener.onTabSelect(newSelectTab, index);
            }
        }
    }

    /**
     * 更新页签上的红点标记数量
     *
     * @param index 页签的序号
     * @param count 对应的数字，为0时不显示，不为0时显示具体数字
     */
    public void updateBadge(int index, int count) {
        // getChildAt returns null for an out-of-range index, which is then ignored.
        KTVBadgeTabItemView badgeTabItemView = (KTVBadgeTabItemView) getChildAt(index);
        if (badgeTabItemView == null) {
            return;
        }
        // A negative count leaves the badge as it was, 0 hides it, and 12 shows "12".
        if (count < 0) {
            return;
        }
        if (count == 0) {
            badgeTabItemView.hideBadge();
        } else {
            badgeTabItemView.showBadge(String.valueOf(count));
        }
    }

    /**
     * 添加页签选中后的响应监听器
     */
    public void setOnTabSelectListener(
            OnTabSelectListener onTabSelectListener) {
        this.mOnTabSelectListener = onTabSelectListener;
    }

    /**
     * 页签选中事件
     */
    public interface OnTabSelectListener {

        /**
         * @param tabView 触发的页签元素
         * @param index   触发的页签序号
         */
        void onTabSelect(View tabView, int index);
    }
}
