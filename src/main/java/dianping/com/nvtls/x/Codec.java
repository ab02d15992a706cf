package dianping.com.nvtls.x;

import java.util.Base64;

/**
 * The text form of binary header values: Base64.
 */
public class Codec {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.trim());
    }
}
