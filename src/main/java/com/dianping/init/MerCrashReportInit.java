/*
 * Sets up crash reporting at synchronous init. The CrashReporterConfig methods compute the token,
 * app name, uuid, channel, city, user id and a dpid JSON on each call from the application and
 * device singletons, instead of capturing them at init. Debug mode is switched on before init in
 * debuggable builds, and the report category is set after init.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.app.DPApplication;
import com.dianping.app.DpidManager;
import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;

import org.json.JSONException;
import org.json.JSONObject;

public class MerCrashReportInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("47aa374efaaaa9c55cde5a6777e24570");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        // Only debuggable builds set debug mode. Release builds keep the reporter's default.
        if (DeviceInfo.isDebuggable()) {
            com.meituan.crashreporter.CrashReporter.getInstance().setDebug(true);
        }
        final MerApplication merApplication = (MerApplication) app;
        com.meituan.crashreporter.CrashReporter.getInstance().init(app, new com.meituan.crashreporter.CrashReporterConfig() {
            @Override
            public String getToken() {
                // Debuggable builds report under the debug token and the debug app name (see getAppName()).
                // Release builds use the release ones.
                return DeviceInfo.isDebuggable() ? merApplication.getTokenDebug() : merApplication.getTokenRelease();
            }

            @Override
            public String getUuid() {
                return DeviceInfo.getUuid();
            }

            @Override
            public String getChannel() {
                return DeviceInfo.getChannel();
            }

            @Override
            public long getCityId() {
                return DPApplication.instance().city().id();
            }

            @Override
            public String getAppName() {
                return DeviceInfo.isDebuggable() ? merApplication.getAppNameDebug() : merApplication.getAppNameRelease();
            }

            @Override
            public String getUserId() {
                // Concatenation with an empty string turns the numeric account id into text.
                return "" + DPApplication.instance().accountService().id();
            }

            @Override
            public String getExtraInfo() {
                // The value from super is only a fallback. When JSON building succeeds, the dpid
                // object replaces it and is not merged with it.
                return buildDpidJson(super.getExtraInfo());
            }

            // Returns a one-field object such as {"dpid":"abc"}. extraInfo is returned only when
            // put throws a JSONException.
            public String buildDpidJson(String extraInfo) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("dpid", DpidManager.getInstance().getDpid(false));
                    return "" + json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return extraInfo;
            }

            @Override
            public boolean isReportEnabled() {
                // Reporting is enabled in every build.
                return true;
            }
        });

        com.meituan.crashreporter.CrashReporter.getInstance().setCategory("met_metrics_mobile_dpmerchant");
    }

    @Override
    public String tag() {
        return "MerCrashReportInit";
    }
}
