/*
 * Static helpers for unpacking binary payloads and reading the app's version. decrypt runs
 * AES/CBC/PKCS5 under the class's fixed key and IV strings, and ungzip inflates GZIP bytes; both
 * return null for null or empty input via isEmptyArray. getVersionCode derives an integer from the
 * version name that getVersionName caches.
 */
package com.dianping.logreportswitcher.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    private static final String sKey = "PLACEHOLDER_KEY0";
    private static final String ivParameter = "PLACEHOLDER_IV00";

    static {
        b.a("ef5317f673acbd2c0a266c95c877587c");
    }

    // 解密
    public static byte[] decrypt(byte[] encrypted) throws Exception {
        if(isEmptyArray(encrypted)) {
            return null;
        }
        // The key bytes come from the ASCII form of sKey; AES accepts only 16, 24 or 32 byte keys,
        // so a key of another length makes init throw.
        byte[] raw = sKey.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] original = cipher.doFinal(encrypted);
        return original;
    }

    //解压缩
    public static byte[] ungzip(byte[] inputData) throws IOException {
        if(isEmptyArray(inputData)) {
            return null;
        }

        // The constructor reads the GZIP header at once, so input that is not GZIP throws
        // IOException here.
        GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(inputData));

        ByteArrayOutputStream outputData = new ByteArrayOutputStream(16384);

        byte[] buffer = new byte[4096];
        int n = 0;
        while ((n = gunzip.read(buffer)) > 0) {
            outputData.write(buffer, 0, n);
        }

        gunzip.close();
        outputData.close();

        return outputData.toByteArray();
    }


    public static boolean isEmptyArray(byte[] array) {
        return array == null || array.length == 0;
    }

    public static String versionName;

    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            String str = getVersionName(context);
            // Takes the first run of digits and dots and drops the dots, e.g. "7.12.3-beta" gives
            // 7123; no digits, or too many digits for an int, gives 0.
            Pattern pattern = Pattern.compile("(\\d+\\.?)+"); // 正则表达式
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group().replace(".", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Synchronized so that concurrent callers share one cached value. An empty or failed lookup
     * leaves the cache empty, so the next call asks again, and null becomes "" so that callers
     * never get null.
     */
    public synchronized static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns -1, 0 or 1 as lhs is less than, equal to or greater than rhs.
     */
    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

}
