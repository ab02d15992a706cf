/*
 * Reduces a script path to its bare name, e.g. "a/b/card.js" becomes "card"; null or empty input
 * gives an empty string.
 */
package com.dianping.communication.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class JsNameFixUtil {
    static {
        b.a("4ba034e44482cb7c1cd6c95a132b36cf");
    }

    public static String fixJsName(String jsName) {
        if (TextUtils.isEmpty(jsName)) {
            return "";
        }
        if (jsName.contains("/")) {
            String[] names = jsName.split("/");
            jsName = names[names.length - 1];
        }
        if (jsName.endsWith(".js")) {
            return jsName.substring(0, jsName.length() - ".js".length());
        } else {
            return jsName;
        }
    }
}
