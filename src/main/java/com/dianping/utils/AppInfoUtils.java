/*
 * Static helpers for package metadata, version comparison, cache directory choice, permission
 * checks and a device identifier. Version lookups and getPackageInfo ask PackageManager for the
 * app's own package unless a name is given. getCacheDirectory tries external storage first,
 * through getExternalCacheDir, then falls back to internal locations. getDeviceId keeps its result
 * in a static field and a cache file, so only the first call in a process does real work.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AppInfoUtils {
    private static PackageInfo packageInfo;
    private static String deviceId;
    private static final String TAG;

    static {
        com.meituan.android.paladin.b.a("cb8cf171df97b858efec39586bdf1084");
        TAG = AppInfoUtils.class.getSimpleName();
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, null);
    }

    /**
     * A null package name means this app's own package. Any lookup failure, such as an unknown
     * package, is logged and yields an empty string instead of an exception.
     */
    public static String getVersionName(Context context, String str) {
        String str2 = "";
        if (str == null) {
            str = context.getPackageName();
        }
        try {
            return context.getPackageManager().getPackageInfo(str, 0).versionName;
        } catch (Exception e) {
            AppLogger.log("Failed to get version number.", e.getLocalizedMessage());
            return str2;
        }
    }

    public static String getVersionCode(Context context) {
        return getVersionCode(context, null);
    }

    /**
     * Returns the integer versionCode as a decimal string, or an empty string if the lookup fails.
     */
    public static String getVersionCode(Context context, String str) {
        String str2 = "";
        if (str == null) {
            str = context.getPackageName();
        }
        try {
            return Integer.toString(context.getPackageManager().getPackageInfo(str, 0).versionCode);
        } catch (Exception e) {
            AppLogger.log("Failed to get version code.", e.getLocalizedMessage());
            return str2;
        }
    }

    /**
     * Returns 1 if the first version is newer, -1 if it is older, and 0 if they are equal or
     * either one is empty. Parts compare as numbers, so "1.10" vs "1.9" gives 1. "1.2" vs "1.2.0"
     * gives 0, and "1.2" vs "1.2.1" gives -1.
     */
    public static int compareVersions(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return 0;
        }
        if (str.equals(str2)) {
            return 0;
        }
        int[] parseVersionParts = parseVersionParts(str);
        int[] parseVersionParts2 = parseVersionParts(str2);
        int min = Math.min(parseVersionParts2.length, parseVersionParts.length);
        for (int i = 0; i < min; i++) {
            if (parseVersionParts2[i] != parseVersionParts[i]) {
                return parseVersionParts[i] > parseVersionParts2[i] ? 1 : -1;
            }
        }
        if (parseVersionParts.length == parseVersionParts2.length) {
            return 0;
        }
        // The common prefix is equal; the longer version wins if any extra part is non-zero
        boolean firstIsLonger = parseVersionParts.length > parseVersionParts2.length;
        int[] longerParts = firstIsLonger ? parseVersionParts : parseVersionParts2;
        for (int i2 = min; i2 < longerParts.length; i2++) {
            if (longerParts[i2] > 0) {
                return firstIsLonger ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Splits on dots and trims each part. A non-numeric or empty part, as in "1..2", makes
     * Integer.valueOf throw NumberFormatException, and compareVersions does not catch it.
     */
    private static int[] parseVersionParts(String str) {
        if (TextUtils.isEmpty(str)) {
            return new int[0];
        }
        String[] split = str.split("\\.");
        int[] iArr = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            iArr[i] = Integer.valueOf(split[i].trim());
        }
        return iArr;
    }

    public static File getPreferredCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * The external cache is used only when z is true, storage reports "mounted" and write
     * permission is granted. The last fallback path under the files directory is only built and
     * returned, not created.
     */
    public static File getCacheDirectory(Context context, boolean z) {
        File file = null;
        if (z && "mounted".equals(Environment.getExternalStorageState()) && hasWriteExternalPermission(context)) {
            File externalCacheDir = getExternalCacheDir(context);
            if (externalCacheDir != null) {
                file = externalCacheDir;
            }
        }
        if (file == null) {
            file = context.getCacheDir();
        }
        if (file != null) {
            return file;
        }
        String path = new StringBuilder().append(context.getFilesDir().getPath()).append("/").append(context.getPackageName()).append("/cache/").toString();
        Log.w(TAG, String.format("Can't define system cache directory! '%s' will be used.", new Object[]{path}));
        return new File(path);
    }

    public static boolean hasWriteExternalPermission(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean hasPermission(Context context, String str) {
        // 0 is PackageManager.PERMISSION_GRANTED, so this is true only for a granted permission.
        return context.checkCallingOrSelfPermission(str) == 0;
    }

    /**
     * Builds Android/data/<package>/cache under external storage and reuses it if it already
     * exists. A newly created directory gets a .nomedia marker, and failing to write that marker
     * is only logged. A failed mkdirs returns null, which makes getCacheDirectory fall back to
     * internal cache.
     */
    private static File getExternalCacheDir(Context context) {
        File file = new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName());
        File file2 = new File(file, "cache");
        if (file2.exists() && file2.isDirectory()) {
            return file2;
        }
        if (file2.mkdirs()) {
            try {
                new File(file2, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i(TAG, String.format("Can't create \".nomedia\" file in application external cache directory", new Object[0]));
            }
        } else {
            AppLogger.log("Unable to create external cache directory");
            return null;
        }
        return file2;
    }

    /**
     * Starts an external chmod process with the two strings as its arguments, in order. It does
     * not wait for the process, and IOException is ignored.
     */
    public static void chmod(String str, String str2) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", str, str2});
        } catch (IOException e) {
        }
    }

    /**
     * The result is cached statically. If the lookup fails, the field stays null and the next call
     * tries again.
     */
    public static PackageInfo getPackageInfo(Context context) {
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    // The device id is cached on disk together with the build fingerprint it was read under
    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            // The key combines OS release, model and brand. It is capped at 64 characters, and
            // newlines become spaces so the key stays on the first line of the cache file.
            String str = Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + Build.BRAND;
            if (str.length() > 64) {
                str = str.substring(0, 64);
            }
            if (str.indexOf(10) >= 0) {
                str = str.replace('\n', ' ');
            }
            String str2 = null;
            String str3 = null;
            // The file holds the key line, then the id line. Any failure, such as a missing file,
            // a -1 read on an empty file or a missing newline, leaves both values null, so the
            // cache is not used.
            try {
                File file = new File(context.getCacheDir(), "cached_imei");
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] bArr = new byte[1024];
                int read = fileInputStream.read(bArr);
                fileInputStream.close();
                String str4 = new String(bArr, 0, read, StandardCharsets.UTF_8);
                int indexOf = str4.indexOf(10);
                String substring = str4.substring(0, indexOf);
                int i = indexOf + 1;
                int i2 = i;
                str2 = substring;
                str3 = str4.substring(i, str4.indexOf(10, i2));
            } catch (Exception e) {
            }
            // A cached id is reused only if it was stored under the same key. A change of OS
            // release, model or brand forces a fresh read.
            if (str.equals(str2)) {
                deviceId = str3;
            } else {
                deviceId = null;
            }
            if (deviceId == null) {
                String str5 = null;
                try {
                    // A missing permission or another failure here is swallowed and treated as no
                    // id.
                    str5 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e2) {
                }
                deviceId = str5;
                if (deviceId != null) {
                    // Ids shorter than 8 characters are rejected.
                    if (deviceId.length() < 8) {
                        deviceId = null;
                    } else {
                        // Ids made of a single repeated character are treated as invalid
                        int i3 = 1;
                        char charAt = deviceId.charAt(0);
                        int length = deviceId.length();
                        for (int i4 = 0; i4 < length; i4++) {
                            if (charAt != deviceId.charAt(i4)) {
                                i3 = 0;
                                break;
                            }
                        }
                        if (i3 != 0) {
                            deviceId = null;
                        }
                    }
                }
                // A valid id rewrites the cache file with the current key. An invalid one deletes
                // the file so a stale entry cannot match later.
                if (deviceId != null) {
                    try {
                        File file2 = new File(context.getCacheDir(), "cached_imei");
                        FileOutputStream fileOutputStream = new FileOutputStream(file2);
                        fileOutputStream.write((str + "\n" + deviceId + "\n").getBytes(StandardCharsets.UTF_8));
                        fileOutputStream.close();
                    } catch (Exception e3) {
                    }
                } else {
                    new File(context.getCacheDir(), "cached_imei").delete();
                }
            }
            // If nothing valid was found, a fixed fallback string is used. It is cached in the
            // static field like a real id.
            if (deviceId == null) {
                deviceId = "00000000000000";
            }
        }
        return deviceId;
    }
}
