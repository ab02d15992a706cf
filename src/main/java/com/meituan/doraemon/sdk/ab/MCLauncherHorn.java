/*
 * Reports a Boolean switch to an IHornListener. The switch comes from remote config that is
 * registered under a key built from the app key. getInstance lazily creates one shared instance.
 * In the mini-app process, register answers true at once. Elsewhere it goes on only in the main
 * process, with a listener and a non-empty appKey. It sends metrics before the request and again
 * when the callback fires, parses the JSON result into ConfigInfo with Gson, and posts the
 * listener call to the UI thread.
 */
package com.meituan.doraemon.sdk.ab;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.monitor.MCMetricsData;
import com.meituan.doraemon.sdk.process.MCProcessManager;

import java.util.Map;

public class MCLauncherHorn {

    static {
        b.a("42b717fad4405f74c0cb967a80531c49");
    }

    public interface IHornListener {
        void ready(boolean show);
    }

    /**
     * The field is volatile so that double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile MCLauncherHorn instance;

    public static MCLauncherHorn getInstance() {
        if (instance == null) {
            synchronized (MCLauncherHorn.class) {
                if (instance == null) {
                    instance = new MCLauncherHorn();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "MCLauncherHorn";

    private MCLauncherHorn() {

    }

    public void register(final Context context, String appKey, final IHornListener listener) {

        // In the mini-app process the switch counts as on, and no remote call is made.
        if (MCProcessManager.isMiniAppProcess(context) && listener != null) {
            listener.ready(true);
            return;
        }

        boolean isMainLocalProcess = true;
        try {
            // If the process check throws, the error is logged and the default of true stays, so
            // registration still goes ahead.
            isMainLocalProcess = MCProcessManager.isMainProcess(context);
        } catch (Throwable t) {
            MCLog.babel("BinderFail", t);
        }
        if (!isMainLocalProcess || listener == null || TextUtils.isEmpty(appKey)) {
            return;
        }

        // A MCSDKInitConfig value of 0 marks the start of the request. The callback later sends 1,
        // plus MCSDKInitConfigTime, which is the milliseconds elapsed since startTime.
        MCMetricsData.obtain().addValue("MCSDKInitConfig", 0).send();
        final long startTime = System.currentTimeMillis();
        Horn.init(context);
        MCHorn.register(
                "doraemon_global_switch_" + appKey,
                new HornCallback() {
                    @Override
                    public void onChanged(boolean enable, String result) {
                        MCLog.i("doraemon_global_switch horn:enable=" + enable + ";result=" + result);

                        int timeCost = (int) (System.currentTimeMillis() - startTime);
                        MCMetricsData.obtain().addValue("MCSDKInitConfigTime", timeCost).send();
                        MCMetricsData.obtain().addValue("MCSDKInitConfig", 1).send();

                        try {
                            // The listener is not called when the switch is disabled, when the
                            // result is empty, or when data is missing or empty.
                            if (enable && !TextUtils.isEmpty(result)) {
                                final ConfigInfo configInfo = new Gson().fromJson(result, ConfigInfo.class);

                                if (configInfo != null && configInfo.data != null && !configInfo.data.isEmpty()) {
                                    MCThreadUtil.executeOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the UI thread with the Boolean stored under
                                            // the "android" key; a missing entry counts as false.
                                            listener.ready(Boolean.TRUE.equals(configInfo.data.get("android")));
                                        }
                                    });

                                }
                            }
                        } catch (Exception e) {
                            // A JSON parse failure is reported as a metric instead of propagating,
                            // and again the listener gets no call.
                            MCMetricsData.obtain().addValue("MCLauncherHorn", 1).addTag("errorInfo", "launcher abtest json error").send();
                        }
                    }
                }
        );
    }

    @Keep
    public class ConfigInfo {
        public Map<String, Boolean> data;
    }

}
