/*
 * Supplies the web container's environment values from app-wide services: login token and user id
 * from the account service, city id, latitude and longitude from the location service, union id
 * and channel. App key and scheme are empty here, and subclasses override them.
 */
package com.dianping.base.web.client;

import com.dianping.app.DPApplication;
import com.dianping.app.StatisticsManager;
import com.dianping.archive.DPObject;
import com.dianping.app.DeviceInfo;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KNBInitializer;

public class DefaultWebEnvironment implements KNBInitializer.Environment {
    static {
        // Registers this class's resource key with PaladinResources when the class loads.
        PaladinResources.register("eaab65b1e45aeca3534d4f7ee46dfe34");
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getScheme() {
        return "";
    }

    @Override
    public String getToken() {
        return DPApplication.instance().accountService().token();
    }

    @Override
    public String getCityId() {
        return String.valueOf(DPApplication.instance().cityId());
    }

    @Override
    public String getLatitude() {
        DPObject dpObject = DPApplication.instance().locationService().location();
        // With no location fix this returns "" rather than failing. A latitude of 31.2 becomes
        // "31.2".
        return dpObject == null ? "" : String.valueOf(dpObject.getDouble("Lat"));
    }

    @Override
    public String getLongitude() {
        DPObject dpObject = DPApplication.instance().locationService().location();
        return dpObject == null ? "" : String.valueOf(dpObject.getDouble("Lng"));
    }

    @Override
    public String getUserId() {
        return String.valueOf(DPApplication.instance().accountService().getUserId());
    }

    @Override
    public String getUnionId() {
        return StatisticsManager.getInstance().getUnionId();
    }

    @Override
    public String getChannel() {
        return DeviceInfo.getChannel();
    }

}
