/*
 * Two-segment title switcher in which left and right frames act as tabs, each with a badge. A
 * click or setCurrentTabByIndex updates the selected state of both frames and notifies the
 * listener only when the index actually changes. setRedDot shows or clears the badge for one
 * position. Of the title-bar content methods, only getCalculatedWidth does anything; it returns
 * the view's width.
 */
package com.dianping.reputation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class ReputationTitleTab extends LinearLayout implements View.OnClickListener, BaseTitleBar.ITitleContent {
    private RelativeLayout mReputationLinearlayout;
    FrameLayout leftLayout;
    FrameLayout rightLayout;
    BadgeView segment_left_badge;
    BadgeView segment_right_badge;

    TitleTabChangeListener listener;

    /**
     * Starts at -1, so the first change to 0 or 1 reaches the listener even though the left frame
     * starts selected.
     */
    int currentIndex = -1;

    static {
        b.a("dbca11cdc9c8da486639e64708a80f62");
    }

    public interface TitleTabChangeListener {
        void onTitleTabChanged(View v, int index);
    }


    public ReputationTitleTab(Context context) {
        this(context, null);
    }

    public ReputationTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before the findViewById calls, so a layout used by an override needs
        // the same ids.
        inflateLayout(context);
        mReputationLinearlayout = (RelativeLayout) findViewById(R.id.reputation_tilte_layout);

        leftLayout = (FrameLayout) findViewById(R.id.segment_left_layout);
        leftLayout.setSelected(true);
        leftLayout.setOnClickListener(this);

        rightLayout = (FrameLayout) findViewById(R.id.segment_right_layout);
        rightLayout.setOnClickListener(this);

        segment_left_badge = (BadgeView) findViewById(R.id.segment_left_badge);
        segment_left_badge.setVisibility(INVISIBLE);

        segment_right_badge = (BadgeView) findViewById(R.id.segment_right_badge);
        segment_right_badge.setVisibility(INVISIBLE);
        ViewGroup.LayoutParams paramsLeft = segment_left_badge.getLayoutParams();
        // Both badges get a fixed 50 by 40 pixel size and a text size of 10.
        paramsLeft.width = 50;
        paramsLeft.height = 40;
        segment_left_badge.setTextSize(10);
        segment_left_badge.setLayoutParams(paramsLeft);
        ViewGroup.LayoutParams paramsRight = segment_right_badge.getLayoutParams();
        paramsRight.width = 50;
        paramsRight.height = 40;
        segment_right_badge.setLayoutParams(paramsRight);
        segment_right_badge.setTextSize(10);
    }

    protected void inflateLayout(Context context) {
        inflate(context, b.a(R.layout.reputation_custom_title_tab), this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTitleTabChangeListener(TitleTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == leftLayout) {
            setCurrentTabByIndex(0);
        } else if (v == rightLayout) {
            setCurrentTabByIndex(1);
        }
    }

    public void setCurrentTabByIndex(int index) {
        // Indexes other than 0 and 1 change nothing.
        if (index == 0 || index == 1) {
            leftLayout.setSelected(index == 0);
            rightLayout.setSelected(index == 1);
            // currentIndex is only updated while a listener is set. Calls made with no listener
            // leave it unchanged, so the next matching call after a listener is set still
            // notifies.
            if (listener != null && currentIndex != index) {
                currentIndex = index;
                listener.onTitleTabChanged(currentIndex == 0 ? leftLayout : rightLayout, index);
            }
        }
    }

    @Override
    public void setTitleText(String title) {

    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void setTitleContentParams(JSONObject params) {

    }

    @Override
    public int getCalculatedWidth() {
        return this.getWidth();
    }

    /**
     * 按位置显示或隐藏角标
     */
    public void setRedDot(int position, String text, boolean visable) {
        // Hiding clears the badge text, and empty text hides the badge even when visable is true.
        // Positions other than 0 and 1 are ignored in both branches.
        if ((!visable) || TextUtils.isEmpty((CharSequence) text)) {
            if (position == 0) {
                segment_left_badge.setText("");
                segment_left_badge.setVisibility(INVISIBLE);
            } else if (position == 1) {
                segment_right_badge.setText("");
                segment_right_badge.setVisibility(INVISIBLE);
            }
            return;
        }

        if (position == 0) {
            segment_left_badge.setVisibility(VISIBLE);
            segment_left_badge.setText(text);
        } else if (position == 1) {
            segment_right_badge.setVisibility(VISIBLE);
            segment_right_badge.setText(text);
        }
    }


}
