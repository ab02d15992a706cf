package com.meituan.android.common.dfingerprint.collection.workers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.io.BufferedReader;
import java.io.FileReader;

/** Values about the device's storage, memory, screen and sound. */
public class DeviceInfoWorker {

    /** Free bytes on the system's data partition, as text. */
    public static String availableSystem() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(stat.getAvailableBytes());
        } catch (Throwable e) {
            DFPLog.error(e);
            return "unknown";
        }
    }

    /** The device's memory as the kernel tells it (the MemTotal line of /proc/meminfo, in kB). */
    public static String totalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return line.substring("MemTotal:".length()).replace("kB", "").trim();
                }
            }
        } catch (Throwable e) {
            DFPLog.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
        return "unknown";
    }

    /** The screen brightness setting (0-255), "-1" when unreadable. */
    public static String brightness(Context context) {
        try {
            return String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Throwable e) {
            return "-1";
        }
    }

    /** The system stream's volume, "-1" when unreadable. */
    public static String systemVolume(Context context) {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return String.valueOf(audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        } catch (Throwable e) {
            return "-1";
        }
    }
}
