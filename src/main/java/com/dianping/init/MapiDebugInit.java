/*
 * In debuggable builds only, copies developer-chosen debug endpoints into the "mapi_debug" service
 * during synchronous init. The proxy host and port and the switch, mapi, locate and config domains
 * come from the "com.dianping.mapidebugagent" CIP store, further domains are set through
 * MerApplication.setOtherDebugDomain, and the push domain comes from the "dppushservice"
 * preferences. Release builds skip all of it.
 */
package com.dianping.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dianping.app.DeviceInfo;
import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;

public class MapiDebugInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("f88579167a2ae3847df74573f0c53d25");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        MerApplication application = (MerApplication) app;

        if (DeviceInfo.isDebuggable()) {
            com.dianping.dataservice.mapi.MApiDebugAgent mapiService = (com.dianping.dataservice.mapi.MApiDebugAgent) application.getService("mapi_debug");
            com.meituan.android.cipstorage.m storageCenter = com.meituan.android.cipstorage.m.a(application, "com.dianping.mapidebugagent", 2);
            // Unset keys give a null host with port 0, and null domains below, which are passed on
            // unchanged.
            mapiService.setProxy(storageCenter.b("proxy", (String) null), storageCenter.b("proxyPort", 0));
            mapiService.setSwitchDomain(storageCenter.b("setSwitchDomain", (String) null));
            mapiService.setMapiDomain(storageCenter.b("setMapiDomain", (String) null));
            application.setOtherDebugDomain(mapiService, storageCenter);
            mapiService.setLocateDebugDomain(storageCenter.b("setLocateDebugDomain", (String) null));
            mapiService.setConfigDebugDomain(storageCenter.b("setConfigDebugDomain", (String) null));
            // From Honeycomb up, MODE_MULTI_PROCESS makes the preferences reload values written by
            // another process. Older versions open them with MODE_PRIVATE.
            SharedPreferences dpPushSharedPreferences = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? application.getSharedPreferences("dppushservice",
                    Context.MODE_MULTI_PROCESS) : application.getSharedPreferences("dppushservice", Context.MODE_PRIVATE);
            mapiService.setPushDebugDomain(dpPushSharedPreferences.getString("dpPushUrl", null));
        }
    }

    @Override
    public String tag() {
        return "MapiDebugInit";
    }

}
