/*
 * Initializes ServiceLoader during synchronous startup with an error listener.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.serviceloader.ServiceLoader;

public class ServiceLoaderInit extends BaseInit {
    static {
        PaladinResources.mark("dd303277074ae6cf9c0554ddda50d699");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // The listener only prints each reported Throwable's stack trace; nothing is rethrown
        // here.
        ServiceLoader.init(application, new ServiceLoader.ErrorListener2() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public String tag() {
        return "ServiceLoaderInit";
    }
}
