/*
 * String helpers for human-readable file sizes and for recognising web URLs.
 */
package com.sankuai.xm.ui.util;

import android.util.Patterns;

import java.text.DecimalFormat;

public class StringUtils {

    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");

    /**
     * Picks the largest binary unit the size reaches and prints up to two decimals: 1536 gives
     * "1.5KB", 1048576 gives "1MB", and 500 gives "500B".
     */
    public static String formatFileSize(double fileSize) {
        if (fileSize >= 1024 * 1024 * 1024) {
            return DECIMAL_FORMAT.format(fileSize / (1024 * 1024 * 1024)) + "GB";
        } else if (fileSize >= 1024 * 1024) {
            return DECIMAL_FORMAT.format(fileSize / (1024 * 1024)) + "MB";
        } else if (fileSize >= 1024) {
            return DECIMAL_FORMAT.format(fileSize / (1024)) + "KB";
        } else {
            return DECIMAL_FORMAT.format(fileSize) + "B";
        }
    }

    /**
     * True only when the text has one of the accepted scheme prefixes and the whole string matches
     * Patterns.WEB_URL.
     */
    public static boolean isHttpUrl(String url){
        return startWithHttp(url) && isUrl(url);
    }

    public static boolean startWithHttp(String url){
        return (url != null && ((url.startsWith("http://"))|| (url.startsWith("https://")) ||
                (url.startsWith("Http://")) || (url.startsWith("Https://"))));
    }

    public static boolean isUrl(String url)
    {
        if(url != null){
            return Patterns.WEB_URL.matcher(url).matches();
        }else {
            return false;
        }
    }


}
