/*
 * Holds one process-wide LogCallback that reports each entry through CarrierReporter and, once
 * that has thrown, through NetworkLog instead. Each channel is switched off for the rest of the
 * process after its first failure.
 */
package com.meituan.qcs.android.map;

import android.util.Log;

import com.dianping.networklog.NetworkLog;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.carrier.CarrierReporter;

public class MapLogger {

    static {
        PaladinResources.record("");
    }

    public interface LogCallback {
        void log(String tag, String type, String content);
    }

    private MapLogger() {

    }

    public static LogCallback getCallback() {
        return callback;
    }

    private static boolean carrierLogEnabled = true;

    private static boolean networkLogEnabled = true;

    // 优先通过carrier上报，失败后改用networklog
    private static LogCallback callback = new LogCallback() {
        @Override
        public void log(String tag, String type, String content) {
            if (carrierLogEnabled) {
                try {
                    CarrierReporter.report(tag, type, content, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // The same call then falls through to NetworkLog below, as do all later calls.
                    carrierLogEnabled = false;
                }

            }

            if (!carrierLogEnabled && networkLogEnabled) {
                try {
                    NetworkLog.write("" + tag + "" + type + "" + content, Log.DEBUG);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // With both flags false, later calls log nothing.
                    networkLogEnabled = false;
                }
            }
        }
    };
}
