/*
 * Hashes strings into MD5 hex keys, reusing up to five MessageDigest instances across threads.
 * obtainDigest takes one from the pool or creates one; md5 uses it and resets it; recycleDigest
 * puts it back.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.PaladinResources;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class Md5Util {

    static {
        PaladinResources.record("78ac840cc276d8181be98a8442664b28");
    }

    private static final LinkedList<MessageDigest> digestPool = new LinkedList<MessageDigest>();

    private static MessageDigest obtainDigest() {
        MessageDigest digest = null;
        synchronized (Md5Util.class) {
            if (!digestPool.isEmpty()) {
                digest = digestPool.poll();
            }
        }
        // Stays null if MD5 is unavailable; md5 handles that case with a fallback key.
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
        synchronized (Md5Util.class) {
            // Digests beyond five are dropped. push and poll both work at the head, so the most
            // recently returned digest is reused first.
            if (digestPool.size() >= 5) {
                return;
            }
            digestPool.push(digest);
        }
    }

    public static String md5(String url) {
        MessageDigest digest = obtainDigest();
        String key;
        if (digest != null) {
            // getBytes uses the platform default charset.
            digest.update(url.getBytes());
            // Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
            // starting 0x0f gives a key starting "f" that is shorter than 32 characters.
            BigInteger bi = new BigInteger(1, digest.digest());
            key = bi.toString(16);
            digest.reset();
        } else {
            // The fallback key is a decimal hash code, so its format differs from the hex keys.
            key = String.valueOf(url.hashCode());
        }

        if (digest != null) {
            recycleDigest(digest);
        }

        return key;
    }

}
