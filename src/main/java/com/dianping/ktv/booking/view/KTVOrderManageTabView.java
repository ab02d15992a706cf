/*
 * Title-bar content with two fixed tabs. Each tab is a TextView inside a badge group; left is
 * index 0 and right is index 1. Clicks and selectTab set the selected state on both texts, record
 * mSelectedIndex and notify the listener. updateNotation shows or hides a count on either side. As
 * BaseTitleBar.ITitleContent it ignores the title text and params, returns an empty title and
 * reports its current width.
 */
package com.dianping.ktv.booking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.ktv.base.view.KTVBadgeViewGroup;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * 订单管理页标题栏中的左右两个页签，带标记数显示
 */
public class KTVOrderManageTabView extends LinearLayout implements
        BaseTitleBar.ITitleContent {


    private static final int SELECTED_INDEX_INVALID = -1;

    public static final int SELECTED_INDEX_LEFT = 0;

    public static final int SELECTED_INDEX_RIGHT = 1;

    /**
     * Starts invalid so the first click on either tab passes the early-return check.
     */
    private int mSelectedIndex = SELECTED_INDEX_INVALID;

    private KTVBadgeViewGroup mLeftBadge;

    private KTVBadgeViewGroup mRightBadge;

    private OnTabSelectListener mOnTabSelectListener;

    private TextView mLeftTab;

    private TextView mRightTab;

    static {
        b.a("93e4723ad8050bd0f597152380b0edd0");
    }

    public KTVOrderManageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Each layout is inflated unattached and then added, so the left group becomes child 0 and the
     * right group child 1. This matches the SELECTED_INDEX constants that selectTab checks against
     * getChildCount.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mLeftBadge = (KTVBadgeViewGroup) inflater
                .inflate(b.a(R.layout.ktv_book_order_manage_left_tab_layout), this, false);
        // The lookup is scoped to each inflated group, so both layouts can use the same text id.
        mLeftTab = mLeftBadge.findViewById(R.id.ktv_order_manage_tab_text);
        mLeftTab.setBackgroundResource(b.a(R.drawable.ktv_order_manage_left_tab_bg));
        mLeftTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedIndex == SELECTED_INDEX_LEFT) {
                    return;
                }
                // The other tab is cleared and this one set, so only one text is selected at a
                // time.
                mRightTab.setSelected(false);
                mLeftTab.setSelected(true);
                mSelectedIndex = SELECTED_INDEX_LEFT;
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelect(SELECTED_INDEX_LEFT);
                }
            }
        });
        addView(mLeftBadge);
        mRightBadge = (KTVBadgeViewGroup) inflater
                .inflate(b.a(R.layout.ktv_book_order_manage_right_tab_layout), this, false);
        mRightTab = mRightBadge.findViewById(R.id.ktv_order_manage_tab_text);
        mRightTab.setBackgroundResource(b.a(R.drawable.ktv_order_manage_right_tab_bg));
        mRightTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedIndex == SELECTED_INDEX_RIGHT) {
                    return;
                }
                mLeftTab.setSelected(false);
                mRightTab.setSelected(true);
                mSelectedIndex = SELECTED_INDEX_RIGHT;
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelect(SELECTED_INDEX_RIGHT);
                }
            }
        });
        addView(mRightBadge);
    }

    public void setText(String leftText, String rightText) {
        mLeftTab.setText(leftText);
        mRightTab.setText(rightText);
    }

    /**
     * 添加页签选中后的响应监听器
     */
    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.mOnTabSelectListener = onTabSelectListener;
    }

    public interface OnTabSelectListener {

        /**
         * @param index 触发的页签序号
         */
        void onTabSelect(int index);
    }

    /**
     * 代码设置选中项，效果等同于点击触发
     */
    public void selectTab(int index) {
        // After init there are two children, so only 0 and 1 pass.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        // Unlike a click, there is no early return for the index that is already selected. Calling
        // selectTab(0) twice notifies the listener twice.
        switch (index) {
            case SELECTED_INDEX_LEFT:
                mLeftTab.setSelected(true);
                mRightTab.setSelected(false);
                mSelectedIndex = SELECTED_INDEX_LEFT;
                break;
            case SELECTED_INDEX_RIGHT:
                mLeftTab.setSelected(false);
                mRightTab.setSelected(true);
                mSelectedIndex = SELECTED_INDEX_RIGHT;
                break;
            default:
                break;
        }
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelect(index);
        }
    }

    /**
     * 更新右上角标记数
     *
     * @param number 数字，为0时不显示，不为0时显示具体数字
     */
    public void updateNotation(int index, int number) {
        // Any nonzero number is shown as text (5 shows "5"), and 0 hides the badge. Indices other
        // than 0 and 1 are ignored.
        if (index == SELECTED_INDEX_LEFT) {
            if (number == 0) {
                mLeftBadge.hideIcon();
            } else {
                mLeftBadge.showIcon(String.valueOf(number));
            }
        } else if (index == SELECTED_INDEX_RIGHT) {
            if (number == 0) {
                mRightBadge.hideIcon();
            } else {
                mRightBadge.showIcon(String.valueOf(number));
            }
        }
    }

    @Override
    public void setTitleText(String s) {

    }

    @Override
    public void setTitleContentParams(JSONObject jsonObject) {

    }

    @Override
    public int getCalculatedWidth() {
        // Returns 0 until the view has been laid out.
        return getWidth();
    }

    @Override
    public String getTitleText() {
        // Always empty; the tabs carry their own text through setText.
        return "";
    }
}
