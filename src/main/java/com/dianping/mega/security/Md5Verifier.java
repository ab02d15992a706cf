/*
 * Checks a downloaded file by comparing its MD5, written as lowercase hex, with the checksum
 * carried by the task. A mismatch or an unreadable file fails with code -2001.
 */
package com.dianping.mega.security;

import com.dianping.mega.core.MegaTask;
import com.meituan.android.paladin.Paladin;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 主要做MD5校验工作
 */
public class Md5Verifier implements Verifier {

    static {
        Paladin.record("72bf8ff350167b343f3c616a57497611");
    }

    @Override
    public boolean verify(MegaTask request) {
        String oldMd5 = request.getChecksum();
        String newMd5 = computePathMd5(request.getStatusMessage());
        // Fails when the path is missing or is not a regular file, which gives a null hash, or
        // when the checksum differs; the comparison is case-sensitive against lowercase hex.
        if (newMd5 != null && newMd5.equals(oldMd5)) {
            return true;
        }
        return false;
    }

    @Override
    public int getErrorCode() {
        return -2001;
    }

    /******
     * 获取文件的Md5值
     */
    private String computePathMd5(String localFilePath) {
        return computeFileMd5(new File(localFilePath));
    }

    public static String computeFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        String md5Value = "";
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1 KB blocks, so memory use does not grow with file size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only after an exception while hashing.
        return md5Value;
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input yields null.
        if (b == null || b.length <= 0) {
            return null;
        }

        for (int i = 0; i < b.length; i++) {
            // Masking turns a signed byte such as -1 into 255, which prints as ff. A value like 10
            // prints as a and gets a leading 0, giving 0a.
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }
}
