/*
 * Resolves a per-name global switch for the host and reports a single boolean to a listener. In a
 * mini-app process with a listener it answers true at once. Outside the main process it does
 * nothing. In the main process it registers `doraemon_global_switch_{name}` with `Horn`, parses
 * the JSON result and forwards its "android" entry on the UI thread. Metrics record the request,
 * its completion and the elapsed time.
 */
package com.meituan.doraemon.ab;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.process.MCProcessManager;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.Map;

public class MCLauncherHorn {

    private static final String TAG = "MCLauncherHorn";

    private static volatile MCLauncherHorn instance;

    static {
        b.a("a656fd4e5a258b7a99eaa710d7dccd15");
    }

    /**
     * Same double-checked singleton pattern as `MCHorn`.
     */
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

    /**
     * 注册 doraemon_global_switch_{name} 开关，结果在主线程回调给 iHornListener
     */
    public void register(final Context context, String name, final IHornListener iHornListener) {

        // 小程序进程内直接回调 true
        if (MCProcessManager.isMiniAppProcess(context) && iHornListener != null) {
            // The mini-app shortcut needs a non-null listener. With a null listener a mini-app
            // process falls through and stops at the checks below.
            iHornListener.ready(true);
            return;
        }

        // Starts as true, so a `RemoteException` from the process check is treated as the main
        // process and registration continues.
        boolean isMainProcess = true;
        try {
            isMainProcess = MCProcessManager.isMainProcess(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (!isMainProcess) {
            return;
        }

        // A null listener or an empty name means there is no key to register and no one to notify.
        if (iHornListener == null || TextUtils.isEmpty(name)) {
            return;
        }

        // `MCSDKInitConfig` 0 marks the request. The callback later sends 1, so the two values
        // pair up.
        MCMetricsData.obtain().addValue("MCSDKInitConfig", 0).send();
        final long startTime = System.currentTimeMillis();

        Horn.init(context);
        MCHorn.register("doraemon_global_switch_" + name, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                MCLog.i("doraemon_global_switch horn:enable=" + enable + ";result=" + result);
                // Milliseconds since registration started, cast to int for the metric.
                int totalTime = (int) (System.currentTimeMillis() - startTime);
                MCMetricsData.obtain().addValue("MCSDKInitConfigTime", totalTime).send();
                MCMetricsData.obtain().addValue("MCSDKInitConfig", 1).send();


                // When the switch is disabled, the result is empty, the data map is empty or the
                // JSON fails to parse, the listener is never called. Example:
                // {"data":{"android":true}} gives ready(true), while {"data":{"ios":true}} gives
                // ready(false).
                if (enable && !TextUtils.isEmpty(result)) {
                    try {
                        final ConfigInfo configInfo = new Gson().fromJson(result, ConfigInfo.class);
                        if (configInfo != null && configInfo.data != null && !configInfo.data.isEmpty()) {
                            MCThreadUtil.executeOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // `Boolean.TRUE.equals` turns a missing or null "android"
                                    // entry into false instead of failing on unboxing.
                                    iHornListener.ready(Boolean.TRUE.equals(configInfo.data.get("android")));
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A parse failure is only reported as a metric, and the listener stays
                        // uncalled.
                        MCMetricsData.obtain().addValue("MCLauncherHorn", 1).addTag("errorInfo", "launcher abtest json error").send();
                    }
                }
            }
        });
    }

    /**
     * Receives the switch value, delivered on the UI thread when it comes from `Horn`.
     */
    public interface IHornListener {
        void ready(boolean isMultiProcess);
    }

    @Keep
    public class ConfigInfo {
        /**
         * Gson fills this from the "data" object of the horn result.
         */
        public Map<String, Boolean> data;
    }
}
