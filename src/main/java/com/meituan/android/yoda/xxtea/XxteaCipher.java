/*
 * Encrypts and decrypts bytes with the XXTEA block cipher and carries the result as Base64 without
 * line breaks. The public String methods turn text into UTF-8 bytes and the key into 16 bytes,
 * then call the byte-level encrypt or decrypt. Those methods pack bytes into little-endian 32-bit
 * words, appending the plaintext length as an extra word on encryption, and run the rounds over
 * the whole word array. On decryption they unpack only as many bytes as that stored length says.
 */
package com.meituan.android.yoda.xxtea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA) encryption of what the verification sends: the key is the request
 * code of the verification (its first 16 bytes, zero-padded), the result Base64 text. Data the
 * client sends without a request code uses {@link #DEFAULT_KEY}.
 */
public final class XxteaCipher {

    public static final String DEFAULT_KEY = "";
    private static final int DELTA = 0x9E3779B9;

    private XxteaCipher() {
    }

    public static String encryptToString(byte[] data) {
        return encryptToString(data, DEFAULT_KEY);
    }

    public static String encryptToString(byte[] data, String key) {
        if (data == null) {
            return null;
        }
        // Null data gives null, while empty data is returned as Base64 without being encrypted.
        return Base64.encodeToString(encrypt(data, keyBytes(key)), Base64.NO_WRAP);
    }

    /** The text encrypted with the key, as Base64; null for null text. */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        return encryptToString(text.getBytes(StandardCharsets.UTF_8), key);
    }

    /** The Base64 text decrypted with the key; null when it is not such a text. */
    public static String decrypt(String base64, String key) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] plain = decrypt(Base64.decode(base64, Base64.NO_WRAP), keyBytes(key));
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] keyBytes(String key) {
        byte[] k = new byte[16];
        if (key != null) {
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            // UTF-8 bytes past the 16th are dropped and a shorter key leaves the remaining bytes
            // zero; a 20-byte key uses only its first 16 bytes.
            System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 16));
        }
        return k;
    }

    static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return toBytes(encrypt(toInts(data, true), toInts(key, false)), false);
    }

    static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // Ciphertext must be whole 32-bit words; 10 bytes, for example, are rejected with null.
        if (data.length % 4 != 0) {
            return null;
        }
        return toBytes(decrypt(toInts(data, false), toInts(key, false)), true);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z = v[n];
        int y;
        int sum = 0;
        // The round count shrinks as the array grows: 3 words give 6 + 52/3 = 23 rounds.
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                // Each word is mixed with its already-updated predecessor z and its next word y;
                // after the loop p equals n, and the last word wraps round to use v[0].
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z;
        int y = v[0];
        int q = 6 + 52 / (n + 1);
        // Starts from the sum that encryption ended with. The int multiplication wraps the same
        // way the repeated additions did, so after q subtractions sum reaches 0 and the loop
        // stops.
        int sum = q * DELTA;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    /** Little-endian words; with the length appended when includeLength. */
    private static int[] toInts(byte[] data, boolean includeLength) {
        // The word count rounds up: 5 bytes take 2 words, plus 1 for the length when includeLength
        // is set.
        int n = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toBytes(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            // The stored length must be non-negative and lie between n - 10 and n - 4, or null is
            // returned. Example: 5 bytes encrypt to 3 words, so n is 12 and 5 lies within 2..8.
            if (m > n - 4 || m < n - 7 - 3 || m < 0) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return result;
    }
}
