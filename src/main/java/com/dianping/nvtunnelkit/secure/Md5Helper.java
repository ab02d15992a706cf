/*
 * Turns a byte array into its MD5 digest as a 32-character lowercase hex string. It returns null
 * for null input, or when no MD5 provider is available.
 */
package com.dianping.nvtunnelkit.secure;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.dianping.nvtunnelkit.logger.TunnelLogger;

public class Md5Helper {
    static {
        com.meituan.android.paladin.b.a("c96325656310b0b3fe1b7c0f8e39f574");
    }

    public static String md5Hex(byte[] buf) {
        if(buf == null)return null;
        StringBuffer sb = new StringBuffer("");
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            TunnelLogger.error(e);
            return null;
        }
        instance.update(buf);
        byte[] md5Bytes = instance.digest();
        // Each byte is widened to int with its sign, so 0xFF arrives as -1; adding 256 gives 255,
        // printed as "ff". Values under 16 get a leading zero (10 becomes "0a"), so every byte
        // adds exactly two digits.
        for (int md5Byte : md5Bytes) {
            int temp = md5Byte;

            if (temp < 0) {
                temp += 256;
            }

            if (temp < 16) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(temp));
        }
        return sb.toString();
    }
}
