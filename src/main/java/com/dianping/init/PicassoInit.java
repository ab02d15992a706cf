/*
 * Prepares the Picasso runtime in two phases. The synchronous phase sets its environment, cache
 * and mapi client manager. The asynchronous phase loads the KNB bundle using the app's user agent.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.app.StatisticsManager;
import com.dianping.babel.client.MApiClientManager;
import com.dianping.base.KnbBundleLoader;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.web.utils.AppUserAgent;
import com.dianping.init.base.BaseInit;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocache.PicassoCache;
import com.meituan.android.paladin.PaladinResources;

public class PicassoInit extends BaseInit {

    static {
        PaladinResources.mark("594e5dc55bcba0cc0cbaab55ce5eeaa8");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        final MerApplication app = (MerApplication) application;
        // The environment gets the app singleton, a fixed 3, whether the build is debuggable, and
        // the statistics union id. Every call here takes MerBaseApplication.instance() rather than
        // the application parameter.
        PicassoManager.setPicassoEnvironment(MerBaseApplication.instance(),3, DeviceInfo.isDebuggable(),StatisticsManager.getInstance().getUnionId());
        PicassoCache.INSTANCE.init(MerBaseApplication.instance());
        MApiClientManager.getInstance().init(MerBaseApplication.instance(),MerBaseApplication.instance().mapiService());
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // Bundle loading is kept to the asynchronous phase.
        KnbBundleLoader.loadKnbBundle(application, AppUserAgent.getUserAgent());
    }

    @Override
    public String tag() {
        return "PicassoInit";
    }
}
