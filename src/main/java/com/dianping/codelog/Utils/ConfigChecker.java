/*
 * Serves the constants from LogConfig to the rest of the logger, correcting the file count and
 * total file size so callers always get values within fixed bounds. The single instance is created
 * lazily by the holder class on the first getInstance call. The flag, tag and URL getters are
 * static and need no instance. getSingleLogFileSize combines the two corrected values into a
 * per-file budget.
 */
package com.dianping.codelog.Utils;

import com.meituan.android.paladin.b;

public class ConfigChecker {
    private static final int MIN_FILE_NUM = 1;
    private static final int MAX_FILE_NUM = 5;

    private static final long MIN_FILE_SIZE = 40 * 1024; // file min size 40K

    static {
        b.a("2479023c759caf5320a8806d5e3feadb");
    }

    private ConfigChecker() {
        // singleton
    }

    public static ConfigChecker getInstance() {
        return CheckerHolder.singleton;
    }

    /**
     * Returns the shared array itself, so a caller that changes an element changes it for every
     * later reader.
     */
    public static int[] getOutputTargetList() {
        return LogConfig.outputTargetList;
    }

    private static final class CheckerHolder {
        static final ConfigChecker singleton = new ConfigChecker();
    }

    public int getFileNum() {
        int result = LogConfig.NUM_FILES;

        // An out-of-range count is replaced by the maximum rather than clamped, so 0 and 7 both
        // give 5, while the current value of 2 passes unchanged.
        if (result < MIN_FILE_NUM || result > MAX_FILE_NUM) {
            result = MAX_FILE_NUM;
        }

        return result;
    }

    public long getLogFileSize() {
        long fileSize = LogConfig.MAX_FILE_SIZE;

        if (fileSize < MIN_FILE_SIZE) {
            fileSize = MIN_FILE_SIZE;
        }

        return fileSize;
    }

    public long getSingleLogFileSize() {
        // Integer division of the total budget by the file count: with current settings this is
        // 409600 / 2 = 204800 bytes per file.
        return getLogFileSize()/getFileNum();
    }

    public static String getErrorTag() {
        return LogConfig.ERROR;
    }

    public static String getInfoTag() {
        return LogConfig.INFO;
    }

    public static String getUploadUrl(boolean enableOnline) {
        if (enableOnline) {
            return LogConfig.API_APPLOG_ONLINE;
        } else {
            return LogConfig.API_APPLOG_BETA;
        }
    }

    public static boolean isEnableOnline() {
        return LogConfig.enableOnline;
    }

    public static boolean isEnableUpload() {
        return LogConfig.enableUpload;
    }

    public static boolean isEnableFileAppenderProtect() {
        return LogConfig.enableFileAppenderProtect;
    }
}
