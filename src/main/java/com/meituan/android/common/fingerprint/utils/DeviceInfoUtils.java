package com.meituan.android.common.fingerprint.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the device says of its system: the kernel version and the maker's own system version.
 */
public class DeviceInfoUtils {

    private static final Pattern KERNEL = Pattern.compile("Linux version (\\S+) \\(([^)]*)\\)");

    /** The kernel's release and who built it ("4.14.1\nbuilder@host"), from /proc/version; "Unavailable" when it can't be read. */
    public static String getFormattedKernelVersion() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256)) {
            String line = reader.readLine();
            Matcher m = line == null ? null : KERNEL.matcher(line);
            if (m != null && m.find()) {
                return m.group(1) + "\n" + m.group(2);
            }
        } catch (Exception ignored) {
            // no /proc/version on this device
        }
        return "Unavailable";
    }

    /** The maker's system version (EMUI, MIUI, Flyme, ColorOS...) where it sets one, else the build's display id. */
    public static String getBrandVersion() {
        String[] keys = {"ro.build.version.emui", "ro.miui.ui.version.name", "ro.build.display.id.flyme",
                "ro.build.version.opporom", "ro.vivo.os.build.display.id"};
        for (String key : keys) {
            String value = systemProperty(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return Build.DISPLAY;
    }

    static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
