/*
 * Two-segment title bar view. The constructor inflates its layout into itself, finds the left and
 * right segment frames and their badge views, marks the left segment selected and hides both
 * badges. Taps on either segment go through onClick to setCurrentTabByIndex, which updates the
 * selected state of both segments and notifies the registered listener only when the index
 * changes. setRedDot shows or clears the text badge on one segment. The title-text and
 * content-params methods do nothing here, and the reported width is the view's own laid-out width.
 */
package com.dianping.merchant.widget;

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

    TitleTabChangeListener listener;
    /**
     * Starts at -1 so that the first reported selection of either index, including 0, counts as a
     * change, even though the left segment already looks selected after construction.
     */
    int currentIndex = -1;

    private RelativeLayout mReputationLinearlayout;


    FrameLayout leftLayout;
    FrameLayout rightLayout;
    BadgeView segment_left_badge;
    BadgeView segment_right_badge;

    static {
        b.a("134eacc80ec9b7c3aa1aede7e8134d11");
    }

    public ReputationTitleTab(Context context) {
        this(context, null);
    }

    public ReputationTitleTab(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        inflateLayout(context);
        mReputationLinearlayout = (RelativeLayout) findViewById(R.id.reputation_tilte_layout);
        leftLayout = (FrameLayout) findViewById(R.id.segment_left_layout);
        // Only the visual state is set here; currentIndex stays -1 and no listener is called.
        leftLayout.setSelected(true);
        leftLayout.setOnClickListener(this);
        rightLayout = (FrameLayout) findViewById(R.id.segment_right_layout);
        rightLayout.setOnClickListener(this);


        segment_left_badge = (BadgeView) findViewById(R.id.segment_left_badge);
        segment_left_badge.setVisibility(View.INVISIBLE);
        segment_right_badge = (BadgeView) findViewById(R.id.segment_right_badge);
        segment_right_badge.setVisibility(View.INVISIBLE);
        // Both badges get the same fixed size of 40 by 50 pixels and text size 10. This relies on
        // each badge already having layout params from the inflated layout.
        ViewGroup.LayoutParams params = segment_left_badge.getLayoutParams();
        params.height = 40;
        params.width = 50;
        segment_left_badge.setTextSize(10);
        segment_left_badge.setLayoutParams(params);

        ViewGroup.LayoutParams reightparams = segment_right_badge.getLayoutParams();
        reightparams.height = 40;
        reightparams.width = 50;
        segment_right_badge.setLayoutParams(reightparams);
        segment_right_badge.setTextSize(10);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected void inflateLayout(Context paramContext) {
        inflate(paramContext, b.a(R.layout.reputation_custom_title_tab), this);
    }

    public void setTitleTabChangeListener(TitleTabChangeListener tabListener) {
        listener = tabListener;

    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void setTitleText(String s) {

    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, and clicks from any other view are ignored.
        if (view == leftLayout) {
            setCurrentTabByIndex(0);
        } else if (view == rightLayout) {
            setCurrentTabByIndex(1);
        }
    }

    public interface TitleTabChangeListener {
        void onTitleTabChanged(View v, int index);
    }

    public void setCurrentTabByIndex(int index) {
        // Indices other than 0 and 1 are ignored entirely.
        if (index == 0 || index == 1) {
            leftLayout.setSelected(index == 0);
            rightLayout.setSelected(index == 1);
            // Selection is drawn even with no listener, but currentIndex only moves when a
            // listener exists. For example, setCurrentTabByIndex(1) with no listener leaves
            // currentIndex at -1, so after a listener is set, selecting 1 again is still reported.
            if (listener != null && currentIndex != index) {
                currentIndex = index;
                // The view passed is the segment that has just become selected.
                listener.onTitleTabChanged(currentIndex == 0 ? leftLayout : rightLayout, index);
            }
        }
    }

    public void setTitleContentParams(JSONObject params) {

    }

    @Override
    public int getCalculatedWidth() {
        return getWidth();
    }

    public void setRedDot(int index, String num, boolean isShow) {
        // A badge is shown only when isShow is true and num is non-empty. Otherwise its text is
        // cleared and it is hidden with INVISIBLE, so it keeps its space. For example,
        // setRedDot(1, "", true) hides the right badge. An index other than 0 or 1 changes neither
        // badge.
        if (isShow && !TextUtils.isEmpty(num)) {
            if(index==0){
                segment_left_badge.setVisibility(View.VISIBLE);
                segment_left_badge.setText(num);
            }else if (index==1){
                segment_right_badge.setVisibility(View.VISIBLE);
                segment_right_badge.setText(num);
            }
        } else {
            if (index == 0) {
                segment_left_badge.setText("");
                segment_left_badge.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                segment_right_badge.setText("");
                segment_right_badge.setVisibility(View.INVISIBLE);
            }
        }

    }

}
