/*
 * Sends image-loading metrics to the environment's monitor service when one is set, tagging each
 * report with the current time and the network type. The four entry points differ in the service
 * call they use and in sampling. monitor always reports, and monitorInCustomSampling filters
 * locally with a shared Random. monitorInSampling passes a sampling value to pv3, and
 * monitorWithExtra passes an extra string to pv4.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.meituan.android.paladin.b;

import java.util.Random;

public class MonitorUtils {
    /**
     * One shared generator is used for every local sampling decision.
     */
    private final static Random RANDOM;

    static {
        b.a("0bffd3406bfbdf7e888497b05dc63c83");
        RANDOM = new Random();
    }

    public static void monitor(String moduleName, int status, int downloadSize, int fileDownloadSize, int decodeTime) {
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            IMBaseEnvironment.getInstance().monitorService.pv(System.currentTimeMillis(), moduleName, getNetworkType(), 0, status, downloadSize, fileDownloadSize, decodeTime);
        }
    }


    /**
     * A report is sent with probability sampling/samplingTotal. Example: 5 of 100 passes when
     * nextInt(100) gives 0 to 4. samplingTotal must be positive or nextInt throws, a sampling
     * value at or above it always reports, and zero or less never reports.
     */
    public static void monitorInCustomSampling(String moduleName, int status, int downloadSize, int fileDownloadSize, int decodeTime, int sampling, int samplingTotal) {
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            if (RANDOM.nextInt(samplingTotal) < sampling) {
                IMBaseEnvironment.getInstance().monitorService.pv(System.currentTimeMillis(), moduleName, getNetworkType(), 0, status, downloadSize, fileDownloadSize, decodeTime);
            }
        }
    }


    /**
     * No local filtering happens here; the sampling value is handed to pv3 as it is.
     */
    public static void monitorInSampling(String moduleName, int status, int downloadSize, int fileDownloadSize, int decodeTime, int sampling) {
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            IMBaseEnvironment.getInstance().monitorService.pv3(System.currentTimeMillis(), moduleName, getNetworkType(), 0, status, downloadSize, fileDownloadSize, decodeTime, null, sampling);

        }
    }

    /**
     * Same report as monitor but through pv4, carrying the caller's extra string.
     */
    public static void monitorWithExtra(String moduleName, int status, int downloadSize, int fileDownloadSize, int decodeTime, String extra) {
        if (IMBaseEnvironment.getInstance().monitorService != null) {
            IMBaseEnvironment.getInstance().monitorService.pv4(System.currentTimeMillis(), moduleName, getNetworkType(), 0, status, downloadSize, fileDownloadSize, decodeTime, null, extra);

        }
    }

    public static int getNetworkType() {
        // Reports 0 when no network helper is set.
        return IMBaseEnvironment.getInstance().networkInfoHelper == null ? 0 : IMBaseEnvironment.getInstance().networkInfoHelper.getNetworkType();
    }
}
