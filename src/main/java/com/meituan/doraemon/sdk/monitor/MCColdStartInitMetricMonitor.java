/*
 * Times two start-up phases, SDK init and MRN init, with SystemClock.elapsedRealtime, and reports
 * each duration as a metric tagged with the main-process and multi-process flags. Each markXStart
 * must run before its markXEnd. setMainProcess must run before the end calls, because each tag
 * reads the flag's value at that moment, which is false by default.
 */
package com.meituan.doraemon.sdk.monitor;

import android.os.SystemClock;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.sdk.MCEnviroment;

public final class MCColdStartInitMetricMonitor {
    public static final String MC_SDK_INIT_TIME = "MCSDKInitTime";
    private static final String MC_SDK_INIT_IS_MAIN_PROCESS_TAG = "isMainProcess";
    private static final String MC_SDK_MRN_TIME = "MCSDKMRNTime";
    private boolean isMainProcess;
    private boolean isMulProcessMode;
    private long mrnInitStartTime;
    private long mcInitStartTime;

    static {
        PaladinResources.register("516a1439f7df03086613c2b7dafbc512");
    }

    public MCColdStartInitMetricMonitor(boolean isMulProcessMode) {
        this.isMulProcessMode = isMulProcessMode;
    }

    public void setMainProcess(boolean isMainProcess) {
        this.isMainProcess = isMainProcess;
    }

    public void markMCInitStart() {
        mcInitStartTime = SystemClock.elapsedRealtime();
    }

    public void markMrnInitStart() {
        mrnInitStartTime = SystemClock.elapsedRealtime();
    }

    public void markMrnInitEnd() {
        // If markMrnInitStart never ran, the start is 0 and the duration becomes the whole time
        // since boot; a start of 5,000 and an end of 5,320 give 320 ms.
        long duration = SystemClock.elapsedRealtime() - mrnInitStartTime;

        MCMetricsData.obtain().addTag(MC_SDK_INIT_IS_MAIN_PROCESS_TAG, String.valueOf(isMainProcess))
                .addTag(MCMonitorTarget.MC_PROCESS_MODE, String.valueOf(isMulProcessMode))
                .addValue(MC_SDK_MRN_TIME, (int) duration)
                .send();

    }

    public void markMCInitEnd() {
        long duration = SystemClock.elapsedRealtime() - mcInitStartTime;

        MCMetricsData.obtain().addTag(MC_SDK_INIT_IS_MAIN_PROCESS_TAG, String.valueOf(isMainProcess))
                .addTag(MCMonitorTarget.MC_PROCESS_MODE, String.valueOf(isMulProcessMode))
                .addValue(MC_SDK_INIT_TIME, (int) duration)
                .send();

        // Only the SDK init duration is also stored in MCEnviroment; the MRN duration is not.
        MCEnviroment.setSDKInitTime(duration);
    }

}
