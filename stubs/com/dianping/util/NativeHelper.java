package com.dianping.util;

/**
 * Stands in for the app's native crypto helper library, which cannot be had: it reports the
 * library as not loaded (A is false), so callers take their Java path.
 */
public class NativeHelper {

    /** Whether the native library is loaded. */
    public static final boolean A = false;

    /** Native decrypt; never used while A is false. */
    public static byte[] ndug(byte[] data, byte[] key, byte[] iv) {
        return null;
    }

    /** Native encrypt into out; never used while A is false. */
    public static boolean ne(byte[] in, byte[] out, byte[] key, byte[] iv) {
        return false;
    }
}
