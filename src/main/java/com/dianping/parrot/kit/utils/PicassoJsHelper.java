package com.dianping.parrot.kit.utils;

import android.text.TextUtils;

import com.dianping.jsfilecache.JsCacheHelper;

/**
 * The chat's Picasso page scripts, from the JS file cache: a script named "Module/path-bundle.js"
 * belongs to module "Module".
 */
public class PicassoJsHelper {

    /** The cached script, or "" while it is not cached yet (the cache then fetches it). */
    public static String getJsFile(String jsName) {
        if (TextUtils.isEmpty(jsName)) {
            return "";
        }
        int slash = jsName.indexOf('/');
        String module = slash > 0 ? jsName.substring(0, slash) : jsName;
        return JsCacheHelper.getInstance().getJsFromCache(module, jsName);
    }

    /** The query parameter of a script name ("x-bundle.js?type=1"), or "" when it has none. */
    public static String getParameter(String jsName, String key) {
        if (TextUtils.isEmpty(jsName) || jsName.indexOf('?') < 0) {
            return "";
        }
        for (String pair : jsName.substring(jsName.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }
}
