package dianping.com.nvtls.util;

import dianping.com.nvtls.x.Codec;

/**
 * Turns a session token in its text form (Base64) back into bytes.
 */
public class KeyDecoder {
    public static byte[] decode(String keyData) {
        return Codec.decode(keyData);
    }
}
