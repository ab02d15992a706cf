/*
 * Builds cache file names from animation URLs and reads or writes string data under the app's
 * cache directory. readCache returns the file text, or an empty string when the file is missing.
 * It returns null when nothing could be read. wirteCache treats its url argument as a file name
 * relative to the cache directory, so callers are expected to pass the result of getFileName.
 */
package com.dianping.live.giftLottie;

import android.content.Context;

import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LottieUtils {

    static {
        b.a("483c17a48f653d05e6318df889f50199");
    }

    /**
     * Keeps the text after the last slash with .json swapped for .txt, after the hex hashCode of
     * the full URL, so "a/b/anim.json" becomes "&lt;hash&gt;_anim.txt".
     */
    public static String getFileName(String url) {
        String result = Integer.toHexString(url.hashCode()) + "_" + url.replace(".json", ".txt").substring(url.lastIndexOf("/") + 1);
        return result;
    }

    public static String readCache(Context context, String fileName) {
        File file = new File(context.getCacheDir() + File.separator + fileName);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            String result = null;
            try {
                fileInputStream = new FileInputStream(file);
                // The buffer is sized from available() so that one read can fill it. Each read
                // result is turned into a String with the platform default charset.
                byte[] buffer = new byte[fileInputStream.available()];
                while (fileInputStream.read(buffer) > 0) {
                    result = new String(buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }
        return "";
    }

    public static void wirteCache(Context context, String url, String data) {
        File file = new File(context.getCacheDir(), url);
        if (file.exists()) {
            file.delete();
        } else {
            // getBytes uses the platform default charset, the same one readCache uses to decode.
            byte[] bytes = data.getBytes();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
