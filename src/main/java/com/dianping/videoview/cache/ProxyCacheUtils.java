/*
 * Stateless string and buffer helpers for the proxy cache. Each one that wraps a JDK call turns
 * that call's checked exception into an unchecked one.
 */
package com.dianping.videoview.cache;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the video proxy cache: the MD5 of a url (cache file names) and the url's encoding
 * in the proxy's own url.
 */
public class ProxyCacheUtils {

    public static String computeMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each byte as two lowercase hex digits, a negative one as unsigned:
                // -1 becomes ff and 10 becomes 0a, so the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void assertBuffer(byte[] buffer, long offset, int length) {
        Preconditions.checkNotNull(buffer, "Buffer must be not null!");
        // Offset may be zero, and length may be anything from 0 to the buffer's size inclusive.
        Preconditions.checkArgument(offset >= 0, "Data offset must be positive!");
        Preconditions.checkArgument(length >= 0 && length <= buffer.length, "Length must be in range [0..buffer.length]");
    }

    public static String encode(String url) {
        try {
            // Form encoding turns a space into + and / into %2F, so the whole url becomes a single
            // value with no separators of its own.
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error encoding url", e);
        }
    }

    public static String decode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }
}
