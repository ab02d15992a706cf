/*
 * Activity whose only own work is inflating the activity_all_consumelist layout, resolved through
 * PaladinResources. Everything else is inherited from MerchantActivity.
 */
package com.dianping.tuan.activity;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class AllConsumeListActivity extends MerchantActivity {
    static {
        PaladinResources.register("6575e96a7c03c053cdc854f9fad64c14");
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.activity_all_consumelist));
    }
}
