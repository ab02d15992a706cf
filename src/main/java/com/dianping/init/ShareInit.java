/*
 * Startup step that sets the app ids of WXHelper and SinaHelper on the background pass.
 */
package com.dianping.init;

import com.dianping.app.DPApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.share.thirdparty.sinaapi.SinaHelper;
import com.dianping.share.thirdparty.wxapi.WXHelper;

public class ShareInit extends AbstractInit {

    public ShareInit(DPApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        // These are static fields, so they hold for every later use of either helper in the
        // process, but only after this step has run.
        WXHelper.APP_ID = "WX_APP_ID_PLACEHOLDER";
        SinaHelper.APP_ID = "SINA_APP_ID_PLACEHOLDER";
    }
}
