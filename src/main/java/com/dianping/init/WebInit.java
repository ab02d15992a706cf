/*
 * Sets up the merchant web bridge in the onAsyncInit hook, after the base class's own onAsyncInit.
 * The other init classes here that defer work override asyncInit instead.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.base.web.client.MerchantBridgeSetup;
import com.dianping.init.base.BaseInit;
import com.meituan.android.paladin.PaladinResources;

public class WebInit extends BaseInit {

    static {
        PaladinResources.mark("ee004d0ab8c13f741bde11d839744129");
    }

    @Override
    public void onAsyncInit(Application application) {
        super.onAsyncInit(application);
        MerchantBridgeSetup.initMerchantBridge();
    }

    @Override
    public String tag() {
        return "WebInit";
    }
}
