package com.meituan.android.cashier.base.utils;

import com.dianping.base.util.PriceFormatUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Numbers and names as the pay screens and requests write them. */
public class Strings {

    /** At most two decimals, no trailing zeros: 12.5, 12, 0.05. */
    public static String getFormattedDoubleValue(double value) {
        return PriceFormatUtils.formatPrice(value);
    }

    /** Always two decimals: 12.50, 12.00. */
    public static String getFormattedDoubleValueWithZero(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The text's MD5, as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
