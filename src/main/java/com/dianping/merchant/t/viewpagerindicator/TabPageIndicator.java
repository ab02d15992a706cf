package com.dianping.merchant.t.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.VerifyRecordTabPageIndicator;

/**
 * The deal-management tabs: one tab a page of the pager, as the records screen's indicator, whose
 * tabs can also carry a red tip beside their title.
 */
public class TabPageIndicator extends VerifyRecordTabPageIndicator {

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows or hides the tip on the tab at index; an index with no tab is ignored. */
    public void setTitleTip(boolean show, int index) {
        View tab = getChildAt(index);
        if (tab instanceof TextView) {
            ((TextView) tab).setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.deal_tab_title_tip : 0, 0);
        }
    }
}
