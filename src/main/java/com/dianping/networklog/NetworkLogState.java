/*
 * Keeps a per-day integer state in the "sp_encrypt" preferences, keyed by today's start millis
 * plus ".rollover" in rollover mode. updateState recomputes today's state from the mode, whether
 * today's log file exists and the stored value, then saves it. applyMode maps that result to 0 or
 * 1 through resolveMode and passes it to setBatchSize.
 */
package com.dianping.networklog;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class NetworkLogState {
    static {
        com.meituan.android.paladin.b.a("475420e08171e1128b7e1002297c5e5a");
    }

    /**
     * An updateState result of 1 gives 0, and 0, 2 or any other value gives 1.
     */
    static int resolveMode(int mode) {
        return updateState(mode) == 1 ? 0 : 1;
    }

    /**
     * Keeps the two modes' states apart, e.g. "123" becomes "123.rollover".
     */
    private static String rolloverKey(String key) {
        return NetworkLog.rolloverEnabled ? key + ".rollover" : key;
    }

    /**
     * Reads from the named process's preferences: "3" when the state is 0 or unset, "4" otherwise.
     */
    static String getStateCode(String key, String processName) {
        SharedPreferences prefs = NetworkLogUtils.getPreferencesForProcess(NetworkLog.getContext(), "sp_encrypt", 4, processName);
        int state = prefs.getInt(rolloverKey(key), 0);
        return state == 0 ? "3" : "4";
    }

    static void clearState(Context context, String key) {
        SharedPreferences prefs = NetworkLogUtils.getPreferences(context, "sp_encrypt", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(rolloverKey(key));
        editor.apply();
    }

    private static void saveState(Context context, String key, int state) {
        SharedPreferences prefs = NetworkLogUtils.getPreferences(context, "sp_encrypt", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(rolloverKey(key), state);
        editor.apply();
    }

    static int applyMode(int mode) {
        int resolved = resolveMode(mode);
        LoganProtocolProxy.getInstance().setBatchSize(resolved);
        return resolved;
    }

    private static int loadState(Context context, String key) {
        SharedPreferences prefs = NetworkLogUtils.getPreferences(context, "sp_encrypt", 0);
        return prefs.getInt(rolloverKey(key), 0);
    }

    /**
     * In rollover mode it asks FileSizeStore about fileName. Otherwise it ignores fileName and
     * checks for today's regular file in logDir.
     */
    private static boolean hasLogFile(String fileName) {
        boolean exists = false;
        String logDir;
        if (NetworkLog.rolloverEnabled) {
            NetworkLogManager manager = NetworkLogManager.getInstance();
            exists = manager.getFileSizeStore().hasFile(fileName);
        } else {
            logDir = NetworkLogManager.getInstance().logDir;
            String path = logDir + File.separator + String.valueOf(NetworkLogUtils.getTodayStartMillis());
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                exists = true;
            }
        }

        return exists;
    }

    /**
     * With mode 1, the state becomes 2 if today's file exists and the stored state is non-zero,
     * and 0 otherwise. With any other mode, it becomes 1 when today's file is missing and
     * otherwise keeps the stored value. E.g. mode 1, file present and stored 1 gives 2.
     */
    private static int updateState(int mode) {
        String day = String.valueOf(NetworkLogUtils.getTodayStartMillis());
        int state = loadState(NetworkLog.getContext(), day);
        if (mode == 1) {
            if (hasLogFile(day) && state != 0) {
                state = 2;
            } else {
                state = 0;
            }
        } else if (!hasLogFile(day)) {
            state = 1;
        }

        saveState(NetworkLog.getContext(), day, state);
        return state;
    }
}
