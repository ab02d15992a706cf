/*
 * Computes lowercase hex MD5 digests of files and strings, and SHA-1 digests of files. MD5 work
 * goes through one shared MessageDigest created in the static initializer. Each use locks on the
 * class so that updates and digests from different threads do not mix, and digest() resets the
 * instance for the next caller. Files are memory-mapped read-only over their whole length and fed
 * to the digest in a single update. SHA-1 uses a new instance per call and formats bytes with
 * Integer.toHexString instead of the shared table.
 */
package com.meituan.doraemon.api.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
    static {
        b.a("166cb3500f36b562b728a36498ae94e0");
    }
    /** * Used building output as Hex */
    private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /** * MD5 摘要实例 */
    private static MessageDigest messageDigest = null;
    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(DigestUtils.class.getName() + "初始化失败，MessageDigest不支持MD5Util.");
            e.printStackTrace();
        }
    }


    public static String getFileMD5(String fileName) throws IOException {
        return getFileMD5(new File(fileName));
    }

    /**
     * Opening failures propagate as IOException. The stream is closed in finally, and errors from
     * close are ignored.
     */
    public static String getFileMD5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,0, file.length());
            // The lock spans both update and digest because both act on the shared instance.
            synchronized (DigestUtils.class) {
                messageDigest.update(byteBuffer);
                return bufferToHex(messageDigest.digest());
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** * 求一个字符串的md5值 * @param target * @return md5 value */
    public static String getMD5String(String target) {
        // Null or empty input returns null rather than a digest. getBytes() uses the platform
        // default charset, so digests of non-ASCII text depend on it.
        if (TextUtils.isEmpty(target))return null;
        synchronized (DigestUtils.class) {
            return bufferToHex(messageDigest.digest(target.getBytes()));
        }
    }

    /** * 转换字节数组为16进制字符串 * @param bytes 字节数组 * @return 16进制字符串 */
    private static String bufferToHex(byte bytes[]) { return bufferToHex(bytes, 0, bytes.length); }

    /** * 转换字节数组为16进制字符串 * @param bytes 字节数组 * @param m 开始位置 * @param n 长度 * @return 16进制字符串 */
    private static String bufferToHex(byte bytes[], int m, int n) {
        // The initial capacity of 2 * n fits exactly two hex characters per byte.
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer); }

        return stringbuffer.toString();
    }

    /** * 将字节转换为16进制字符串的两位，并追加到 stringbuffer * @param bt * @param stringbuffer */
    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Example: byte 0xA7 (-89) gives (bt & 0xf0) >> 4 = 10, which is 'a', and bt & 0xf = 7,
        // which is '7', so the pair is "a7". Masking before the shift keeps a negative byte from
        // producing a negative index.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    /**
     * Hex characters are appended only after digest() succeeds. Any exception from opening,
     * mapping or hashing is caught, so the result is then an empty string.
     */
    public static String getFileSHA1(File file) {
        StringBuilder result = new StringBuilder();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(byteBuffer);
            byte[] hash = sha1.digest();
            for (int i = 0; i < hash.length; i++) {
                String tempStr = Integer.toHexString(0xff & hash[i]);
                // Pads single-digit values. For example, 0x0f formats as "f" and is written as
                // "0f", so each byte gives two characters.
                if (tempStr.length() < 2) {
                    result.append(0);
                }
                result.append(tempStr);
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        return result.toString();
    }

}
