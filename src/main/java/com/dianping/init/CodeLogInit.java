/*
 * Sets up the NovaCodeLog logging library off the startup path. It hands the library a config
 * object whose callbacks read the app id, the statistics union id and a small environment JSON
 * from app-wide singletons each time the library calls them.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.app.StatisticsManager;
import com.dianping.base.app.MerApplication;
import com.dianping.codelog.CodeLogConfig;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.init.base.BaseInit;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class CodeLogInit extends BaseInit {

    static {
        PaladinResources.init("5121c5a10301c6afa6842c5e0bb2266b");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // The cast requires a MerApplication, otherwise this init ends with a ClassCastException;
        // the final local is captured by the config callbacks below.
        final MerApplication merApplication = (MerApplication) application;
        NovaCodeLog.init(merApplication, new CodeLogConfig() {
            @Override
            public String getAppId() {
                // Appending an empty string yields the app id as text.
                return merApplication.getAppId() + "";
            }

            @Override
            public String getUnionId() {
                return StatisticsManager.getInstance().getUnionId();
            }

            @Override
            public JSONObject getEnvInfo() {
                JSONObject mge = new JSONObject();
                try {
                    String version = DeviceInfo.getVersionName();
                    // On the test channel the reported version gains a suffix, e.g. a version name
                    // 9.1.0 becomes 9.1.0_test.
                    if ("test"
                            .equalsIgnoreCase(DeviceInfo.getChannel())) {
                        version = version + "_test";
                    }
                    mge.put("appVersion", version);
                    // dpid is filled from the channel of com.dianping.util.DeviceInfo, a different
                    // class from the one the version is read from.
                    mge.put("dpid", com.dianping.util.DeviceInfo.getChannel());
                } catch (Exception e) {
                    // A failure is only printed; the JSON is still returned with whatever keys
                    // were put before it, possibly none.
                    e.printStackTrace();
                }
                return mge;
            }
        });
    }

    @Override
    public String tag() {
        return "CodeLogInit";
    }
}
