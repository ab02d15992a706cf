/*
 * Sets up the Picasso client during synchronous startup and gives it a network layer backed by the
 * application's mapi service.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.network.MapiRequestService;
import com.meituan.android.paladin.PaladinResources;

public class PicassoClientInit extends BaseInit {

    static {
        PaladinResources.mark("18e13d30ac0435f340dcf57054a8891a");
    }

    @Override
    public String tag() {
        return "PicassoClientInit";
    }

    @Override
    public void init(Application application) {
        super.init(application);
        PicassoClient.getInstance().init3(application);
        // The network is set after init3. The cast throws ClassCastException unless the
        // application is a MerApplication.
        PicassoClient.getInstance().setNetwork(new MapiRequestService(((MerApplication) application).mapiService()));
    }
}
