/*
 * Collects device facts: screen size and density from the system display metrics, manufacturer and
 * brand from Build, the CPU ABIs and bitness, and whether a su binary is present. The screen,
 * manufacturer and brand getters keep their first non-empty value in instance fields, so one
 * instance reads the system once unless the value comes back empty. isRooted checks two fixed
 * paths and, for each one that exists, asks hasSuBinary to inspect its owner permission bits
 * through ls -l.
 */
package com.meituan.metrics.sys;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {

    /**
     * Cached as strings and filled lazily by the getters; a null or empty value is fetched again
     * on the next call.
     */
    private String screenHeight;
    private String screenWidth;
    private String screenDensity;
    private String manufacturer;

    private String brand;

    static {
        com.meituan.android.paladin.b.a("59ee4b8e7a4c81d0b031060b184026c6");
    }

    public String getScreenHeight() {
        if (TextUtils.isEmpty(screenHeight)) {
            // Resources.getSystem() needs no Context; for example, heightPixels 1920 is stored as
            // "1920".
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels + "";
        }
        return screenHeight;
    }

    public String getScreenWidth() {
        if (TextUtils.isEmpty(screenWidth)) {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels + "";
        }
        return screenWidth;
    }

    public String getScreenDensity() {
        if (TextUtils.isEmpty(screenDensity)) {
            //获取density，而不是densityDpi
            screenDensity = Resources.getSystem().getDisplayMetrics().density + "";
        }
        return screenDensity;
    }

    /**
     * manufacturer 厂商
     */
    public String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer;
    }

    /**
     * 获取cpu abi，一般是armeabi armeabi-v7a arm64-v8a
     */
    public String[] getCpuAbis() {
        // Always a two-element array, primary ABI then secondary, read fresh on every call.
        return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
    }

    /**
     * 32 or 64 bit
     */
    public int getCpuBitness() {
        // SUPPORTED_64_BIT_ABIS exists only from API 21, so the SDK check must run first and the
        // short-circuit keeps older devices from touching it; any device below API 21 reports 32.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 64 : 32;
    }

    /**
     * Device brand
     */
    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        return brand;
    }

    /**
     * root状态
     */
    public boolean isRooted() {
        // Test if binary /system/bin/su exists
        if (new File("/system/bin/su").exists() && hasSuBinary("/system/bin/su")) {
            return true;
        } else if (new File("/system/xbin/su").exists() && hasSuBinary("/system/xbin/su")) {
            return true;
        }
        return false;
    }


    private boolean hasSuBinary(String path) {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec("ls -l " + path);

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is read, in the form "-rwsr-xr-x ...", where index 3 is
            // the owner execute slot.
            String log = in.readLine();
            // No output or a line shorter than 4 characters gives false; "-rwsr-x..." has 's' at
            // index 3 and gives true, "-rw-r--r--" has '-' and gives false.
            if (log != null && log.length() >= 4) {
                // owner permission bit: setuid or executable
                char flag = log.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            // An exec or read failure is only printed, and the method falls through to false.
            e.printStackTrace();
        } finally {
            if (process != null) {
                // In finally, so the child process is destroyed on the return-true path as well as
                // on failure.
                process.destroy();
            }
        }
        return false;
    }

}
