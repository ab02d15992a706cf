/*
 * Shows a screen with no action bar; everything else is inherited from MerchantActivity.
 */
package com.dianping.merchant.main.activity.app;

import com.dianping.base.activity.MerchantActivity;

public class FunctionSelectionActivity extends MerchantActivity {

    @Override
    public ActionBarType actionBarType() {
        return ActionBarType.NONE;
    }
}
