package dianping.com.nvtls.x;

import android.util.Base64;

/**
 * The text form of binary header values: Base64.
 */
public class Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text.trim(), Base64.DEFAULT);
    }
}
