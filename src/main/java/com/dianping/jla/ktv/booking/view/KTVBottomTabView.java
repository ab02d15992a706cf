/*
 * A horizontal bar of equally wide tabs built from parallel lists of icons and labels. setTab
 * rebuilds the children and clears the selection. A tap or selectTab then marks one child
 * selected, unmarks the previous one and notifies the listener. mCurrentSelectedTab is the shared
 * record of which child is selected, and updateBadge changes one child's badge by its index.
 */
package com.dianping.jla.ktv.booking.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.List;

public class KTVBottomTabView extends LinearLayout {
    /**
     * Sentinel for no selection; getChildAt returns null for -1, so the deselect step is skipped
     * on the first selection.
     */
    private int INVALID_SELECTED_TAB = -1;
    private OnTabSelectListener mOnTabSelectListener;
    private int mCurrentSelectedTab;
    private View.OnClickListener mCommonOnClickListener;

    static {
        b.a("0cf001591830624e87a56563a4f72e43");
    }

    public KTVBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentSelectedTab = INVALID_SELECTED_TAB;
        init();
    }

    private void init() {
        mCommonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped child's position in this bar is its tab index, so no index has to be
                // stored on the item itself.
                int index = indexOfChild(v);
                // Tapping the already selected tab neither reselects it nor notifies the listener.
                if (index != mCurrentSelectedTab) {
                    View selectItem = getChildAt(mCurrentSelectedTab);
                    if (selectItem != null) {
                        selectItem.setSelected(false);
                    }
                    v.setSelected(true);
                    mCurrentSelectedTab = index;
                    if (mOnTabSelectListener != null) {
                        mOnTabSelectListener.onTabSelect(v, index);
                    }
                }
            }
        };
    }

    public void setTab(List<Drawable> drawableList, List<String> textList) {
        removeAllViews();
        // The selection is cleared before the lists are checked, so invalid input leaves an empty
        // bar with nothing selected.
        mCurrentSelectedTab = INVALID_SELECTED_TAB;
        // Icons and labels are paired by position; a null list or a size mismatch, such as three
        // icons for two labels, builds no tabs.
        if (drawableList == null || textList == null || drawableList.size() != textList.size()) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int size = drawableList.size();
        for (int i = 0; i != size; ++i) {
            KTVBadgeTabItemView itemView = (KTVBadgeTabItemView)layoutInflater.
                    inflate(b.a(R.layout.ktv_badge_tab_item_view_layout), this, false);
            itemView.setText(textList.get(i));
            itemView.setDrawable(drawableList.get(i));
            itemView.setOnClickListener(mCommonOnClickListener);
            // Zero width with weight 1 splits the bar evenly; for example, four tabs each take a
            // quarter of the width.
            addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void selectTab(int index) {
        // Out-of-range indexes, including any index while the bar has no tabs, are ignored and
        // nothing is notified.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        if (index == mCurrentSelectedTab) {
            return;
        }

        View oldSelectedChild = getChildAt(mCurrentSelectedTab);
        if (oldSelectedChild != null) {
            oldSelectedChild.setSelected(false);
        }
        View child = getChildAt(index);
        child.setSelected(true);
        mCurrentSelectedTab = index;
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelect(child, index);
        }
    }

    /**
     * 更新气泡提示，amount：0表示不显示  amount < 0表示不更新  amount > 0表示显示该气泡
     * @param tabIndex
     * @param amount
     */
    public void updateBadge(int tabIndex, int amount) {
        // An index outside the children yields null and the call returns; the cast relies on the
        // children being tab items as setTab adds them.
        KTVBadgeTabItemView tabItemView = (KTVBadgeTabItemView)getChildAt(tabIndex);
        if (tabItemView == null) {
            return;
        }
        if (amount < 0) {
            return;
        }
        if (amount == 0) {
            tabItemView.hideBadge();
        } else {
            tabItemView.showBadge(String.valueOf(amount));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
    }

    public interface OnTabSelectListener {
        void onTabSelect(View view, int index);
    }
}
