/*
 * Static checks for names used in storage requests: a host label pattern, an object path character
 * rule and an http/https scheme test.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.paladin.PaladinResources;

import java.util.regex.Pattern;

public class UrlValidator {

    static {
        PaladinResources.register("4f4859cfe876186335b2dddf78b55903");
    }

    /**
     * Accepts 3 to 63 characters of lowercase letters, digits and hyphens that start and end with
     * a letter or digit. "a-b" passes, while "ab" and "Ab" fail.
     */
    public static boolean isValidHostLabel(String str) {
        String regex = "^[0-9a-z][0-9a-z-]{1,61}[0-9a-z]$";
        return Pattern.matches(regex, str);
    }

    /**
     * Needs a non-null name of 1 to 1023 characters with none of the listed characters and no
     * leading slash. "a/b.txt" passes and "/a" fails.
     */
    public static boolean isValidPath(String objectName) {
        return objectName.length() >= 1 && objectName.length() <= 1023
                && !objectName.contains("#")
                && !objectName.contains("&")
                && !objectName.contains("?")
                && !objectName.contains("^")
                && !objectName.contains("|")
                && !objectName.contains("\\")
                && !objectName.contains("*")
                && !objectName.contains(" ")
                && !objectName.startsWith("/");
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtils2.isEmpty(url)) {
            return false;
        }

        url = url.toLowerCase();

        return url.startsWith("http://") || url.startsWith("https://");
    }

}
