/*
 * Sends locating outcomes to the monitoring service through one shared reporter. The reporter is
 * created on first use and tagged with the app id and the device channel.
 */
package com.dianping.locationservice.impl286.monitor;

import android.content.Context;

import com.dianping.app.DPApplication;
import com.dianping.locationservice.impl286.constants.GeoKey;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.util.DeviceInfo;
import com.meituan.android.paladin.PaladinResources;

public class LocationMonitor extends BaseMonitorService {

    private static MonitorService reporter;

    static {
        PaladinResources.register("3333b3fe0b0fbab1f76aeca9967beb8f");
    }

    public LocationMonitor(Context context) {
        super(context, GeoKey.getAppId());
    }

    @Override
    protected String getUnionid() {
        return DeviceInfo.getChannel();
    }

    /**
     * ret carries the result code, for example 101 when locating fails for lack of permission;
     * locateType and msg are passed through to pv4.
     */
    public static void reportLocate(int ret, int locateType, String msg) {
        if (reporter == null)
            reporter = new LocationMonitor(DPApplication.instance());
        reporter.pv4(0, "dplocate", 0, 1, ret, 0, 0, locateType, null, msg, 100);
    }
}
