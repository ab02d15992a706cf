/*
 * Web fragment whose title bar can be hidden by its host, which sets the flag before the title bar
 * is initialized.
 */
package com.dianping.merchant.t.zeus.component;

import com.dianping.web.zeus.component.MerchantZeusFragment;

public class FlexibleZeusFragment extends MerchantZeusFragment {

    private boolean showTitleBar = true;

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Applies the flag after the parent has built mLayTitle.
        mLayTitle.showTitleBar(showTitleBar);
    }
}
