package com.sankuai.xm.ui.util;

import android.util.Patterns;

/**
 * Checks on a link typed into the chat's link page.
 */
public class UrlUtils {

    /** A web address, with or without its scheme. */
    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** The link names its scheme (http://, https://, ...). */
    public static boolean hasScheme(String url) {
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }
}
