/*
 * Static helpers for the crash monitor: SharedPreferences reads and writes, app and device version
 * info, and GZIP compression. Int and long values share the "crash_log_monitor" preference file,
 * while string values take their file name from the caller. The version name is looked up once and
 * cached in a static field that getVersionCode also reads. compress borrows its buffer from a
 * ByteArrayPool created in the static initializer.
 */
package com.dianping.monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.util.ByteArrayPool;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UtilTools {
    static {
        b.a("737017383afa68d2104cacc3e4245040");
        // The static final pool is assigned here, when the class loads, so it exists before any
        // compress call.
        byteArrayPool = new ByteArrayPool(4096);
    }
    public static String versionName;

    public static void saveStringToSharepreference(Context context, String key, String name, String value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        context.getSharedPreferences(key, context.MODE_PRIVATE).edit().putString(name, value).apply();
    }

    public static String getStringDataFromSharepreference(Context context, String key, String name) {
        // Returns null when the name has never been saved.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(name, null);
    }

    public static void saveIntToSharepreference(Context context, String name, int value) {
        context.getSharedPreferences("crash_log_monitor", context.MODE_PRIVATE).edit().putInt(name, value).apply();
    }

    public static int getIntFromSharepreference(Context context, String name) {
        // Returns 0 both for an unset key and for a stored 0.
        return context.getSharedPreferences("crash_log_monitor", Context.MODE_PRIVATE).getInt(name, 0);
    }

    public static void saveLongToSharepreference(Context context, String name, long value) {
        context.getSharedPreferences("crash_log_monitor", context.MODE_PRIVATE).edit().putLong(name, value).apply();
    }

    public static long getLongFromSharepreference(Context context, String name) {
        return context.getSharedPreferences("crash_log_monitor", Context.MODE_PRIVATE).getLong(name, 0l);
    }

    /**
     * 获取当前版本号
     */
    public static int getVersionCode(Context context) {
        // Takes the first run of digits with optional dots and drops the dots: "10.5.2-beta"
        // matches "10.5.2" and gives 1052. A name with no digits gives 0, as does any parse
        // failure, such as a run too long for an int.
        try {
            String version = getVersionName(context);
            Pattern pattern = Pattern.compile("(\\d+\\.?)+");
            Matcher matcher = pattern.matcher(version);
            if (matcher.find()) {
                version = matcher.group();
                return Integer.parseInt(version.replace(".", ""));
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 从版本字符串解析版本号
     */
    public static int getVersionCode(String version) {
        // Same parsing as the Context overload; a null version makes matcher throw, and the catch
        // turns that into 0.
        try {
            Pattern pattern = Pattern.compile("(\\d+\\.?)+");
            Matcher matcher = pattern.matcher(version);
            if (matcher.find()) {
                version = matcher.group();
                return Integer.parseInt(version.replace(".", ""));
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static synchronized String getVersionName(Context context) {
        // An empty value also triggers a lookup, so a failed or blank result is retried on the
        // next call.
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Guarantees a non-null return, so the regex in getVersionCode always gets a string.
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }


    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机的品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static byte[] unCompress(byte[] bytes) throws Exception {
        // The GZIPInputStream constructor reads the header and throws if the input is not GZIP
        // data.
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        GZIPInputStream gzip = new GZIPInputStream(bais);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int num;
        while ((num = gzip.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, num);
        }
        byte[] ret = out.toByteArray();
        gzip.close();
        out.close();
        return ret;
    }

    public static byte[] compress(byte[] source) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        // The buffer is borrowed from the shared pool and returned after compression.
        byte[] buf = byteArrayPool.get(4096);
        int num;
        while ((num = bais.read(buf)) != -1) {
            gos.write(buf, 0, num);
        }
        // Closing the GZIP stream writes its trailer into baos; reading baos before this would
        // give incomplete output.
        gos.close();
        byte[] ret = baos.toByteArray();
        bais.close();
        baos.close();
        byteArrayPool.release(buf);
        return ret;
    }

    public static byte[] ungzip(byte[] src) throws IOException {
        // Null or zero-length input returns null instead of throwing.
        if (isEmptyArray(src)) {
            return null;
        }
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(src));
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
        byte[] bufs = new byte[4096];
        int count;
        while ((count = gzip.read(bufs)) > 0) {
            baos.write(bufs, 0, count);
        }
        gzip.close();
        baos.close();
        return baos.toByteArray();
    }

    private static final ByteArrayPool byteArrayPool;
    private static final int BUFFER = 1024 * 4;
    private static final int CACHE_SIZE = 4096;

    public static boolean isEmptyArray(byte[] array) {
        return array==null||array.length==0;
    }
}
