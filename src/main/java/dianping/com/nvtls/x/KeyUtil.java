package dianping.com.nvtls.x;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short names for keys: the first 8 bytes of a key's MD5.
 */
public class KeyUtil {

    public static byte[] shortMd5(byte[] key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key);
            byte[] s = new byte[8];
            System.arraycopy(md5, 0, s, 0, 8);
            return s;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex text of the bytes, for use as a map key. */
    public static String asKey(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
