/*
 * Merchant activity whose only own behaviour is setting the all-consume-list layout, passed
 * through b.a, as its content view.
 */
package com.dianping.merchant.t.activity;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class AllConsumeListActivity extends MerchantActivity {

    static {
        b.a("118b7219a299db17f932603e5ad2a58a");
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_all_consumelist));
    }
}
