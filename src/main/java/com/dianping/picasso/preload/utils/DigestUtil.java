/*
 * Streams a file through MessageDigest in 8 KB chunks and hex-encodes the 16-byte MD5 into 32
 * lower-case characters.
 */
package com.dianping.picasso.preload.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The MD5 of a downloaded bundle, as lower-case hex, to check against the md5 the server lists.
 */
public class DigestUtil {

    public static String md5(File file) {
        // A missing path or a directory gives null, as does any read or digest failure below, so
        // callers should treat null as no match.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as
                // ff, not ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
