/*
 * A two-segment switch, left and right, in which each segment is a text view wrapped in a badge
 * group inflated from its own layout. Clicks and selectTab share mSelectedIndex to mark one
 * segment selected and the other not, then pass the index to the listener. A click on the current
 * segment is dropped, while selectTab notifies even when the index is unchanged. As title bar
 * content it reports its laid-out width and an empty title.
 */
package com.dianping.jla.ktv.booking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.jla.ktv.base.view.KTVBadgeViewGroup;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class KTVOrderManageTabView extends LinearLayout implements BaseTitleBar.ITitleContent {
    /**
     * Starting state before any selection, so the first click on either segment is never treated
     * as a repeat.
     */
    private static final int SELECTED_INDEX_INVALID = -1;
    public static final int SELECTED_INDEX_LEFT = 0;
    public static final int SELECTED_INDEX_RIGHT = 1;
    private OnTabSelectListener mOnTabSelectListener;
    private TextView mLeftTab;
    private TextView mRightTab;
    private KTVBadgeViewGroup mLeftBadge;
    private KTVBadgeViewGroup mRightBadge;
    private int mSelectedIndex;

    static {
        b.a("6d52c180bb3536d0aa01cd2ef95768f9");
    }

    public KTVOrderManageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedIndex = SELECTED_INDEX_INVALID;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without attaching and added by addView only after its text view is wired. The
        // left segment is added first, which makes it child 0 to match SELECTED_INDEX_LEFT, and
        // the right one child 1.
        mLeftBadge = (KTVBadgeViewGroup) layoutInflater.
                inflate(b.a(R.layout.ktv_book_order_manage_left_tab_layout), this, false);
        mLeftTab = (TextView) mLeftBadge.findViewById(R.id.ktv_order_manage_tab_text);
        mLeftTab.setBackgroundResource(b.a(R.drawable.ktv_order_manage_left_tab_bg));
        mLeftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经是左边tab则不用再次选中
                if (mSelectedIndex == SELECTED_INDEX_LEFT) {
                    return;
                }

                // Both flags are set explicitly, so the segments stay mutually exclusive whichever
                // one was selected before.
                mRightTab.setSelected(false);
                mLeftTab.setSelected(true);
                mSelectedIndex = SELECTED_INDEX_LEFT;
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelect(SELECTED_INDEX_LEFT);
                }
            }
        });
        addView(mLeftBadge);
        mRightBadge = (KTVBadgeViewGroup) layoutInflater.
                inflate(b.a(R.layout.ktv_book_order_manage_right_tab_layout), this, false);
        mRightTab = (TextView) mRightBadge.findViewById(R.id.ktv_order_manage_tab_text);
        mRightTab.setBackgroundResource(b.a(R.drawable.ktv_order_manage_right_tab_bg));
        mRightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经是右边tab则不用再次选中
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

    public void setText(String left, String right) {
        mLeftTab.setText(left);
        mRightTab.setText(right);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
    }

    public void selectTab(int index) {
        // With only the two segments added in init, getChildCount is 2, so only indexes 0 and 1
        // get past this check.
        if (index < 0 || index >= getChildCount()) {
            return;
        }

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

        // Unlike a click, this notifies even when the index is already selected; calling
        // selectTab(0) twice reports 0 twice.
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelect(index);
        }
    }

    /**
     * An amount of 0 hides the segment's badge, and any other value, negative ones included, is
     * shown as its decimal text, so 5 shows 5. Tab indexes other than 0 and 1 are ignored.
     */
    public void updateNotation(int tabIndex, int amount) {
        if (tabIndex == SELECTED_INDEX_LEFT) {
            if (amount == 0) {
                mLeftBadge.hideIcon();
            } else {
                mLeftBadge.showIcon(String.valueOf(amount));
            }
        } else if (tabIndex == SELECTED_INDEX_RIGHT) {
            if (amount == 0) {
                mRightBadge.hideIcon();
            } else {
                mRightBadge.showIcon(String.valueOf(amount));
            }
        }
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void setTitleContentParams(JSONObject jsonObject) {

    }

    @Override
    public int getCalculatedWidth() {
        // getWidth is the laid-out width, so this is 0 before the first layout pass.
        return getWidth();
    }

    @Override
    public void setTitleText(String s) {

    }

    public interface OnTabSelectListener {
        void onTabSelect(int index);
    }
}
