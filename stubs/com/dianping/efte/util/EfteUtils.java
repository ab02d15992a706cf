// Stand-in for the maker's Efte web container SDK (com.dianping.efte.util.EfteUtils): MD5 digests
// of text and joining text.
package com.dianping.efte.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class EfteUtils {

    /** The MD5 digest (lower-case hex) of the text's UTF-8 bytes. */
    public static String getMD5EncryptedString(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String join(List<String> parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            joined.append(i == 0 ? "" : separator).append(parts.get(i));
        }
        return joined.toString();
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
