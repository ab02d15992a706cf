package com.meituan.android.common.mtguard.wtscore.plugin.encryption;

import com.meituan.android.common.mtguard.MTGuard;

/**
 * The guard's symmetric cipher. The cipher itself is in the guard's native library (MTGuard's
 * encryptAES/decryptAES), so without it every call answers null.
 */
public class WTCrypt {

    public enum MODE {
        ENC,
        DEC
    }

    /** The data enciphered or deciphered under the guard's key for the algorithm, or null. */
    public static byte[] crypt(byte[] data, String algorithm, MODE mode) {
        if (data == null) {
            return null;
        }
        byte[] key = "aesKey".getBytes();
        return mode == MODE.ENC ? MTGuard.encryptAES(data, key, algorithm) : MTGuard.decryptAES(data, key, algorithm);
    }
}
