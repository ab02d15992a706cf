/*
 * Computes hex MD5 strings of text. It reuses up to five MessageDigest objects from a small shared
 * pool that the class lock guards.
 */
package com.meituan.android.mss.starmanutils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class Md5Utils {

    static {
        com.meituan.android.paladin.b.a("");
    }

    /**
     * Used as a stack: push and poll both work at the head, so the digest returned most recently
     * is reused first.
     */
    private static final LinkedList<MessageDigest> digestPool = new LinkedList<>();

    private static MessageDigest obtainDigest() {
        MessageDigest digest = null;
        synchronized (Md5Utils.class) {
            if (!digestPool.isEmpty()) {
                digest = digestPool.poll();
            }
        }

        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return digest;
    }

    private static void recycleDigest(MessageDigest digest) {
        synchronized (Md5Utils.class) {
            // Caps the pool at five entries; any extra digest is simply dropped.
            if (digestPool.size() >= 5) {
                return;
            }
            digestPool.push(digest);
        }
    }

    /**
     * 计算摘要，无法获取摘要时退回为hashCode
     */
    public static String md5(String content) {
        String md5Str = "";

        MessageDigest digest = obtainDigest();
        if (digest != null) {
            digest.update(content.getBytes());
            // Signum 1 reads the 16 digest bytes as a positive number. toString(16) drops leading
            // zeros, so a digest whose first byte is 0x0f yields 31 characters, not 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            md5Str = bigInt.toString(16);
            digest.reset();
        } else {
            // When MD5 cannot be obtained, the result is the decimal hashCode instead, which can
            // be negative.
            md5Str = String.valueOf(content.hashCode());
        }

        if (digest != null) {
            recycleDigest(digest);
        }

        return md5Str;
    }
}
