package com.dianping.merchant.reputation;

import com.dianping.web.zeus.component.MerchantZeusFragment;

/**
 * Zeus web fragment whose title bar is shown or hidden by showTitleBar, which defaults to true.
 * The value is applied only when initTitleBar runs, so set it beforehand.
 */
public class TitleMerchantZeusFragment extends MerchantZeusFragment {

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
        mLayTitle.showTitleBar(showTitleBar);
    }
}
