/*
 * Returns the hex MD5 of a string, reusing MessageDigest objects from a small shared pool instead
 * of creating one each call; if MD5 is unavailable it returns the string's hash code in decimal
 * instead.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.b;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

/**
 * Description : Md5获取工具
 */

public class MD5Tool {
    static {
        b.a("78ac840cc276d8181be98a8442664b28");
    }

    /**
     * Caps the pool; digests returned while it is full are dropped and left to the garbage
     * collector.
     */
    private static final int MAX_POOL = 5;
    private static final LinkedList<MessageDigest> messageDigests = new LinkedList<>();

    private static MessageDigest getMessageDigest() {
        MessageDigest messageDigest = null;
        // Only the list access is locked; creating a new digest happens outside the lock.
        synchronized (MD5Tool.class) {
            if (!messageDigests.isEmpty()) {
                messageDigest = messageDigests.poll();
            }
        }
        if (messageDigest == null) {
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return messageDigest;
    }

    private static void putMessageDigest(MessageDigest messageDigest) {
        synchronized (MD5Tool.class) {
            if (messageDigests.size() >= MAX_POOL) {
                return;
            }
            // push and poll both work at the head of the list, so the most recently returned
            // digest is reused first.
            messageDigests.push(messageDigest);
        }
    }

    public static String getMD5String(String content) {
        MessageDigest digest = getMessageDigest();
        String md5 = null;
        if (digest != null) {
            // getBytes uses the platform default charset, so the result depends on it for
            // non-ASCII text.
            digest.update(content.getBytes());
            // Sign 1 keeps the number positive, but toString(16) drops leading zeros: a digest
            // whose first byte is 0x0f yields 31 hex characters, not 32.
            md5 = new BigInteger(1, digest.digest()).toString(16);
        } else {
            return String.valueOf(content.hashCode());
        }

        if (digest != null) {
            // Reset clears any state before the digest goes back to the pool for another caller.
            digest.reset();
            putMessageDigest(digest);
        }
        return md5;
    }
}
