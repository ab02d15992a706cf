/*
 * Computes the MD5 of a file as lowercase hex by streaming it in 1024-byte chunks into a
 * MessageDigest and formatting the result with bytesToHexString. A path that is not a regular file
 * gives null, and any exception while reading gives an empty string.
 */
package com.dianping.mega.utils;

import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Tool {

    static {
        b.a("983e8bc5294b0635414c08b8c65af92a");
    }

    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read returns -1 at end of file, and only the len bytes actually read go into the
            // digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            return "";
        }
        return bytesToHexString(digest.digest());
    }

    public static String bytesToHexString(byte[] src) {
        int i;
        byte[] bytes = src;
        StringBuilder builder = new StringBuilder("");
        // Null or empty input gives null rather than an empty string.
        if (bytes == null || bytes.length <= 0)
            return null;
        for (i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF makes the signed byte unsigned, so -1 becomes 255 and "ff"; 10
            // becomes "a", which the next line pads to "0a".
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() < 2)
                builder.append(0);
            builder.append(str);
        }
        return builder.toString();
    }


}
