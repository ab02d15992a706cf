/*
 * Uses an alternate layout for the pull-to-refresh list screen and keeps its list frame container
 * for subclasses.
 */
package com.dianping.merchant.marketing.activity;

import android.widget.FrameLayout;

import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.market_dppos.R;

public class BasePtrListActivityModifyListView extends BasePtrListActivity {

    protected FrameLayout listFrame;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.base_ptr_list_frame_modify_listview);

        listFrame = (FrameLayout) findViewById(R.id.list_frame);
    }
}
