/*
 * During asynchronous startup, registers with BadgeEngine a producer that reports device, user,
 * city, push and build identifiers. Each getter reads its value when it is called rather than at
 * registration. Identifiers this app has no source for return null.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.app.DpidManager;
import com.dianping.app.StatisticsManager;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.init.base.BaseInit;
import com.meituan.android.common.badge.BadgeEngine;
import com.meituan.android.common.badge.BadgeProducer;
import com.meituan.android.common.badge.CustomizedProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.uuid.GetUUID;

import java.util.List;

public class BadgeEngineInit extends BaseInit {
    static {
        PaladinResources.mark("3c7fbd37dc2eca22df94470404e3c2ad");
    }

    @Override
    public void asyncInit(final Application application) {
        super.asyncInit(application);
        BadgeEngine.register(application, new BadgeProducer() {
            @Override
            public String uuId() {
                return GetUUID.getInstance().getUUID(application);
            }

            @Override
            public String dpId() {
                return DpidManager.getInstance().getDpid(false);
            }

            @Override
            public String unionId() {
                return StatisticsManager.getInstance().getUnionId();
            }

            @Override
            public String userId() {
                // User id, phone and app hash come from DPApplication services, so each returns
                // null when the application is some other type.
                if (application instanceof DPApplication) {
                    // Concatenating with an empty string turns the account id into its decimal
                    // text.
                    return "" + ((DPApplication) application).accountService().id();
                }
                return null;
            }

            @Override
            public String cityId() {
                // The location city id comes from the CityProvider bound to the application
                // context.
                return String.valueOf(CityProvider.instance(application.getApplicationContext()).getLocationCityID());
            }

            @Override
            public String accountPhone() {
                if (application instanceof DPApplication) {
                    return ((DPApplication) application).accountService().profile().getString("PhoneNo");
                }
                return null;
            }

            @Override
            public String pushToken() {

                return PushConfig.getPushToken(application);
            }

            @Override
            public String channel() {
                return DeviceInfo.getChannel();
            }

            @Override
            public String appHash() {
                if (application instanceof DPApplication) {
                    // Returns an empty string when the config has no apkMd5 entry, unlike the null
                    // returned for non-DPApplication apps.
                    return ((DPApplication) application).configService().getConfig().optString("apkMd5", "");
                }
                return null;
            }

            @Override
            public List<CustomizedProvider> customizedInfo() {
                // Customized info, dxId, oneId and posSN are not supplied and always return null.
                return null;
            }

            @Override
            public String dxId() {
                return null;
            }

            @Override
            public String oneId() {
                return null;
            }

            @Override
            public String posSN() {
                return null;
            }
        }, null);
    }

    @Override
    public String tag() {
        return "BadgeEngineInit";
    }
}
