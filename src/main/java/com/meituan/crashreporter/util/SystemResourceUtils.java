/*
 * Reports process resource counts: open file descriptors from the entries of /proc/<pid>/fd, or 0
 * when that directory cannot be listed, and live threads from Thread.getAllStackTraces.
 */
package com.meituan.crashreporter.util;

import java.io.File;

public final class SystemResourceUtils {
    static {
        com.meituan.android.paladin.b.a("26cb5004ec9c509a1d7d1fb0de4cd49a");
    }

    public static int getOpenFdCount() {
        File[] fdFiles = new File("/proc/" + android.os.Process.myPid() + "/fd").listFiles();
        if (fdFiles != null) {
            return fdFiles.length;
        }
        return 0;
    }

    public static int getThreadCount() {
        return Thread.getAllStackTraces().size();
    }
}
