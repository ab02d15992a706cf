/*
 * URL-encodes and decodes strings as UTF-8, for example "a b" to "a+b" and back. Both methods
 * return null instead of throwing when conversion fails, such as on null input or a bad escape
 * like "%zz".
 */
package com.sankuai.xm.login.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UriConvert {
    public static String chineseToUtf8String(String s) {
        String utf8String = null;
        try {
            utf8String = URLEncoder.encode(s, "utf-8");
        } catch (Exception e) {
        }
        return utf8String;
    }

    public static String utf8ToChinese(String s) {
        String string = null;
        try {
            string = URLDecoder.decode(s, "utf-8");
        } catch (Exception e) {
        }
        return string;
    }
}
