/*
 * Answers pre-download queries with fixed values: pre-download is reported as disabled for every
 * module, the delay is zero, and init does nothing.
 */
package com.meituan.android.mrn.config;

import com.meituan.android.paladin.b;

public class MRNPreDownloadConfig {


    public static int getPreDownloadDelay() {
        return 0;
    }

    static {
        b.a("ad1d06a226eef5a37707162fb4dcd3f8");
    }

    public static void init() {
    }

    public static boolean isEnablePreDownload() {
        return false;
    }

    public static boolean isEnablePreDownload(String mrnModuleName) {
        return false;
    }

}
