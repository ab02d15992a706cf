package com.dianping.live.giftLottie;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores downloaded Lottie JSON as files in the app cache directory, one file per URL.
 */
public class LiveLottieCache {
    static {
        com.meituan.android.paladin.b.a("483c17a48f653d05e6318df889f50199");
    }

    /**
     * Example: ".../anim/gift.json" gives "&lt;hash&gt;_gift.txt", where &lt;hash&gt; is the hex hashCode of
     * the full URL. A URL with no slash has lastIndexOf -1, so the whole renamed string is used.
     */
    public static String toCacheFileName(String url) {
        String key = url.replace(".json", ".txt");
        int textNamePos = url.lastIndexOf("/");
        return Integer.toHexString(url.hashCode()) + "_" + key.substring(textNamePos + 1);
    }

    // Returns "" when no cache file exists, null when it exists but nothing could be read.
    public static String readCachedLottie(Context context, String cacheFileName) {
        String path = context.getCacheDir() + File.separator + cacheFileName;
        File lottieCacheFile = new File(path);
        if (lottieCacheFile.exists()) {
            String lottieStr = null;
            FileInputStream in = null;
            try {
                in = new FileInputStream(lottieCacheFile);
                // A zero-length file gives a zero-length buffer, read returns 0, and the result
                // stays null.
                byte[] bytes = new byte[in.available()];
                while (in.read(bytes) > 0) {
                    // Decoded with the platform default charset, matching getBytes() in
                    // writeCachedLottie.
                    lottieStr = new String(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return lottieStr;
        }
        return "";
    }

    public static void writeCachedLottie(Context context, String cacheFileName, String lottieStr) {
        File lottieCacheFile = new File(context.getCacheDir(), cacheFileName);
        // An existing file is deleted and nothing is written, so the next call writes the new
        // content.
        if (lottieCacheFile.exists()) {
            lottieCacheFile.delete();
        } else {
            byte[] buffer = lottieStr.getBytes();
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(lottieCacheFile);
                outputStream.write(buffer, 0, buffer.length);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
