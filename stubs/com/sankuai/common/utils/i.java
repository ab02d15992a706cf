package com.sankuai.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the Meituan common-utils string digest helper, under the short name its caller
 * uses (com.dianping.prefetch.MRNMapiConfig keys a request by it): the MD5 of the text in lower
 * case hex, or null for null text.
 */
public class i {

    public static String a(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
