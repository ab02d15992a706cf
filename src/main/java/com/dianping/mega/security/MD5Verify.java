/*
 * Passes a task when the MD5 of its downloaded file, as lowercase hex, equals the expected MD5 the
 * task supplies. The file is hashed in 1 KB chunks, and the 16-byte digest becomes 32 hex
 * characters.
 */
package com.dianping.mega.security;

import com.dianping.mega.core.MegaTask;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * MD5校验，置于security目录下，表示与安全相关
 *  比对 指定的md5和 文件的md5
 */
public class MD5Verify implements Verify {
    static {
        com.meituan.android.paladin.b.a("72bf8ff350167b343f3c616a57497611");
    }

    @Override
    public boolean verify(MegaTask target) {
        String fileMd5 = md5(target.getDownloadedFilePath());
        // A path that is not a regular file gives null and a read error gives an empty string; the
        // comparison is case-sensitive, so an expected value with uppercase letters does not
        // match.
        if (fileMd5 != null && fileMd5.equals(target.getMd5())) {
            return true;
        }
        return false;
    }

    private String md5(String filePath) {
        File file = new File(filePath);
        return getFileMD5(file);
    }

    /**
     * 计算文件的 MD5 值
     * 如果是文件 返回正确的MD5
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            //如果不是一个文件 返回空
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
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

    /**
     * 将字节数组用 16 进制表示
     *
     * @param src 要转换的字节数组
     * @return 转换出的 16 进制字符串
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255: byte -1 becomes ff, and byte 10
            // gives a, padded below to 0a so each byte takes two characters.
            String hashCode = Integer.toHexString(0xFF & src[i]);
            if (hashCode.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hashCode);
        }
        return stringBuilder.toString();
    }

    @Override
    public int getFailedCode() {
        // VerifyHelper writes this code into MegaResult's status when the MD5 differs.
        return -2001;
    }
}
