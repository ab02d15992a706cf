package com.meituan.android.wallet.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** The wallet's small helpers. */
public final class WalletCommonUtils {

    private WalletCommonUtils() {
    }

    /** The address the server sends URL-encoded, decoded; null stays null, an undecodable one is kept as sent. */
    public static String getDecodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }
}
