/*
 * During async SDK setup, assigns the static WeChat and Weibo app ids on WXHelper and SinaHelper
 * after the base class's asyncInit.
 */
package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.init.base.AbstractSdkInit;
import com.dianping.share.thirdparty.sinaapi.SinaHelper;
import com.dianping.share.thirdparty.wxapi.WXHelper;
import com.meituan.android.paladin.b;

public class ShareInit extends AbstractSdkInit {
    static {
        b.a("0f0730288a7a2768e1c0d6dfd9005cc6");
    }

    @Override
    public String tag() {
        return "ShareInit";
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // Static assignments; the helpers only see these ids once asyncInit has run.
        WXHelper.APP_ID = "YOUR_WX_APP_ID";
        SinaHelper.APP_ID = "YOUR_SINA_APP_ID";
    }

}
