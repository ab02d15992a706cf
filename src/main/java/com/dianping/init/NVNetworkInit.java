/*
 * Initialises the NV network layer at synchronous init with the app id, wsn id, channel, and a
 * callback that returns the dpid as union id each time it is asked. It then enables status
 * reporting, mirrors the debuggable flag, and reads tunnel settings from the same
 * "com.dianping.mapidebugagent" CIP store that MapiDebugInit reads.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.app.DpidManager;
import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;

public class NVNetworkInit extends BaseInit {
    static {
        com.meituan.android.paladin.b.a("7ec2d7fc486582cd352e711c7d2f17cd");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        MerApplication application = (MerApplication) app;
        com.dianping.nvnetwork.NVGlobal.init(application, application.getAppId(), application.getWsnId(),
                DeviceInfo.getChannel(), new com.dianping.nvnetwork.NVGlobal.UnionidCallback() {
                    @Override
                    public String unionid() {
                        // Passes false, as the other dpid lookups in these initialisers do.
                        return DpidManager.getInstance().getDpid(false);
                    }
                });

        com.dianping.nvnetwork.NVStartupSwitches.setStatusReport(true);
        com.dianping.nvnetwork.NVGlobal.setDebug(DeviceInfo.isDebuggable());
        com.meituan.android.cipstorage.m storageCenter = com.meituan.android.cipstorage.m.a(application, "com.dianping.mapidebugagent", 2);
        // When unset, tunnelConfig defaults to false and forceTunnel to 2. Unlike MapiDebugInit,
        // these settings are read in release builds too.
        com.dianping.nvnetwork.NVStartupSwitches.setTunnelConfig(storageCenter.b("tunnelConfig", false));
        com.dianping.nvnetwork.NVGlobal.setForceTunnel(storageCenter.b("forceTunnel", 2));
    }

    @Override
    public String tag() {
        return "NVNetworkInit";
    }

}
