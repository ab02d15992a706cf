/*
 * Reads the system build.prop once, maps a version name of V5 to V8 onto 5 to 8, and caches that
 * number in a static field. A version name that is unrecognised or missing gives 0, and so does a
 * read that fails.
 */
package com.dianping.live.live.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class RomVersionDetector {

    // -1 表示尚未读取
    public static int cachedRomVersion = -1;


    /**
     * 从 build.prop 读取版本名并缓存结果，无法识别时为 0
     */
    public static int getRomVersion() throws IOException {
        // Any cached value other than -1, including 0, returns at once, so a failed read is not
        // retried. The field is public, so setting it back to -1 forces a reread.
        if (cachedRomVersion != -1) {
            return cachedRomVersion;
        }

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            Properties buildProperties = new Properties();
            buildProperties.load(inputStream);
            String versionName = buildProperties.getProperty("", null);
            if (versionName == null) {
                cachedRomVersion = 0;
                return cachedRomVersion;
            }

            // Example: V7 caches 7, while V9 falls to the default branch and caches 0.
            switch (versionName) {
                case "V5":
                    cachedRomVersion = 5;
                    break;
                case "V6":
                    cachedRomVersion = 6;
                    break;
                case "V7":
                    cachedRomVersion = 7;
                    break;
                case "V8":
                    cachedRomVersion = 8;
                    break;
                default:
                    cachedRomVersion = 0;
                    break;
            }
        } catch (Exception e) {
            // Read and parse errors are printed and cached as 0 rather than thrown.
            e.printStackTrace();
            cachedRomVersion = 0;
        } finally {
            if (inputStream != null) {
                // close can still throw IOException, which is the only exception this method
                // declares.
                inputStream.close();
            }
        }

        return cachedRomVersion;
    }
}
