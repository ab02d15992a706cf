/*
 * Answers KNBWebManager's environment queries by reading the current account, city, location and
 * device identifiers from application singletons on each call. Nothing is cached, so every value
 * follows what DPApplication reports at that moment. The located-city and coordinate getters
 * return an empty string when no city or location is known. The account and chosen-city getters
 * read their sources with no null check. App id and webview URI are empty here, and subclasses
 * such as MerWebEnvironment override them.
 */
package com.dianping.base.web.client;

import com.dianping.app.DPApplication;
import com.dianping.app.StatisticManager;
import com.dianping.archive.DPObject;
import com.dianping.util.DeviceUtils;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;

public class WebBaseEnvironment implements KNBWebManager.IEnvironment {
    static {
        b.a("eaab65b1e45aeca3534d4f7ee46dfe34");
    }

    @Override
    public String getUserToken() {
        return DPApplication.instance().accountService().token();
    }

    @Override
    public String getCityId() {
        return String.valueOf(DPApplication.instance().cityId());
    }

    @Override
    public String getCityName() {
        return DPApplication.instance().city().name;
    }

    @Override
    public String getLocateCityId() {
        DPObject city = DPApplication.instance().locationService().city();
        if (city != null) {
            // The city id is read under the key "ID". It is turned into text, so 10 becomes "10".
            return String.valueOf(city.getInt("ID"));
        }
        return "";
    }

    @Override
    public String getLocateCityName() {
        DPObject city = DPApplication.instance().locationService().city();
        if (city != null) {
            return city.getString("name");
        }
        return "";
    }

    @Override
    public String getLat() {
        // Latitude and longitude come from the "Lat" and "Lng" doubles, so 31.2 is returned as
        // "31.2". No location gives "".
        DPObject location = DPApplication.instance().locationService().location();
        if (location != null) {
            return String.valueOf(location.getDouble("Lat"));
        }
        return "";
    }

    @Override
    public String getLng() {
        DPObject location = DPApplication.instance().locationService().location();
        if (location != null) {
            return String.valueOf(location.getDouble("Lng"));
        }
        return "";
    }

    @Override
    public String getUserId() {
        // The numeric account id is reported as text, whatever value id() returns.
        return String.valueOf(DPApplication.instance().accountService().id());
    }

    @Override
    public String getUUID() {
        return StatisticManager.getInstance().getUnionId();
    }

    @Override
    public String getFingerprint() {
        return DeviceUtils.cxInfo("");
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.dpid();
    }

    /**
     * Empty in this class, which is what initTitans(scheme, version, performer) hands to KNB.
     * MerWebEnvironment overrides it.
     */
    @Override
    public String getKNBAppId() {
        return "";
    }

    @Override
    public String getWebviewUri() {
        return "";
    }
}
