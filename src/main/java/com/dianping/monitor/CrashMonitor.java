/*
 * Contract for capping crash-monitor counts and uploading a crash trace with its time, id, summary
 * and optional extra field.
 */
package com.dianping.monitor;

public interface CrashMonitor {
    void setCrashMonitorTimes(int times);

    void uploadCrashLog(long date, String logId, String crashTrace, String sum);

    void uploadCrashLog(long date, String logId, String crashTrace, String sum, String ext);
}
