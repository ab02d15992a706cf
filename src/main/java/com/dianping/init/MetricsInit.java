/*
 * Starts the Metrics SDK at synchronous init, after DPApplication.initStartGaInfo has run. Start
 * info is a JSON object holding "StartInfo" and "dpid", followed directly by the text from
 * getExtraInfo. Subclasses can override getExtraInfo to append data, and the base version returns
 * an empty string.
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

public class MetricsInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("c0c162dff74cf93e4e2e9f2ade0375b7");
    }

    @Override
    public void init(Application app) {
        super.init(app);
        final MerApplication merApplication = (MerApplication) app;
        DPApplication.instance().initStartGaInfo();

        com.meituan.metrics.Metrics.getInstance().init(merApplication, new com.meituan.metrics.config.MetricsConfig() {
            @Override
            public String getToken() {
                return DeviceInfo.isDebuggable() ? merApplication.getTokenDebug() : merApplication.getTokenRelease();
            }

            @Override
            public String getUuid() {
                return DeviceInfo.getUuid();
            }

            @Override
            public String getStartInfo() {
                return buildStartInfoJson(super.getStartInfo());
            }

            public String buildStartInfoJson(String startInfo) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("StartInfo", merApplication.startInfo());
                    json.put("dpid", DpidManager.getInstance().getDpid(false));
                    // The suffix goes after the closing brace. For example,
                    // {"StartInfo":...,"dpid":"x"} with an override returning "|v" gives
                    // {...,"dpid":"x"}|v.
                    return json.toString() + MetricsInit.this.getExtraInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a JSONException, the SDK's default start info gets the same suffix.
                return startInfo + MetricsInit.this.getExtraInfo();
            }

            @Override
            public long getCityId() {
                return DPApplication.instance().city().id();
            }

            @Override
            public String getChannel() {
                return DeviceInfo.getChannel();
            }
        });
    }

    /**
     * Hook for subclasses. The config calls it through MetricsInit.this, so an override in a
     * subclass is the one used.
     */
    protected String getExtraInfo() {
        return "";
    }

    @Override
    public String tag() {
        return "MetricsInit";
    }
}
