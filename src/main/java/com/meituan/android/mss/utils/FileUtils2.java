/*
 * Helpers for upload metadata: a MIME type guessed from a name, MD5 digests of an in-memory stream
 * or a file, and Base64 text of a digest. The digest methods read in 8192-byte chunks and close
 * their stream. They return null instead of throwing on bad input or read errors, and encodeBase64
 * passes null through, so a failed digest becomes a null string.
 */
package com.meituan.android.mss.utils;

import android.util.Base64;

import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.MessageDigest;

public class FileUtils2 {

    static {
        PaladinResources.register("891ec6c77e7cc610ddeba255284ee2b7");
    }

    /**
     * The type comes from the JDK filename map, so only the name's extension matters, not the file
     * contents.
     */
    public static String getMimeType(String fileUrl) {
        return URLConnection.getFileNameMap().getContentTypeFor(fileUrl);
    }

    /**
     * Consumes and closes the caller's stream. Any exception while digesting is printed and leaves
     * the result null; a successful MD5 digest is 16 bytes.
     */
    public static byte[] computeStreamMd5(ByteArrayInputStream inStream) {
        if (inStream == null) {
            return null;
        }

        long st = System.currentTimeMillis();

        byte[] buffer = new byte[8192];
        MessageDigest diagest;
        byte[] hash = null;
        try {
            diagest = MessageDigest.getInstance("MD5");
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                diagest.update(buffer, 0, len);
            }
            hash = diagest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LogUtils2.log("FileUtils", "file md5 during : " + (System.currentTimeMillis() - st) + "ms");
        return hash;
    }

    public static byte[] computeFileMd5(File file) {
        FileInputStream inStream = null;
        // A null file, a directory or a missing path gives null without opening anything.
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }

        long st = System.currentTimeMillis();

        byte[] buffer = new byte[8192];
        MessageDigest diagest;
        byte[] hash = null;
        try {
            diagest = MessageDigest.getInstance("MD5");
            inStream = new FileInputStream(file);
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                diagest.update(buffer, 0, len);
            }
            hash = diagest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LogUtils2.log("FileUtils", "file md5 during : " + (System.currentTimeMillis() - st) + "ms");
        return hash;
    }

    public static String encodeBase64(byte[] hash) {
        if (hash == null) {
            return null;
        }

        long st = System.currentTimeMillis();

        // NO_WRAP keeps the output on one line. A 16-byte MD5 becomes six 4-character groups, 24
        // characters, with the last group padded.
        String md5 = Base64.encodeToString(hash, Base64.NO_WRAP);

        LogUtils2.log("FileUtils", "msg base64 during : " + (System.currentTimeMillis() - st) + "ms");
        return md5;
    }
}
