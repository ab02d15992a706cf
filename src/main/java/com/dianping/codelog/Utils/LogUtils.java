package com.dianping.codelog.Utils;

/**
 * Formatting of code log tags.
 */
public class LogUtils {
    /** The tag trimmed and cut to the longest a tag may be; null gives "". */
    public static String formatTag(String tag) {
        if (tag == null) {
            return "";
        }
        tag = tag.trim();
        return tag.length() > LogConfig.MAX_LENGTH_TAG ? tag.substring(0, LogConfig.MAX_LENGTH_TAG) : tag;
    }
}
