/*
 * Rewrites an H5 URL for the selected debug environment. Under beta one domain fragment is
 * swapped, and under ppe the part returned by DPDomainUtils.getUrlWithoutQueryAndScheme gets a
 * "ppe." prefix; any other value returns the URL unchanged.
 */
package com.dianping.utils;

import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.meituan.android.cipstorage.k;
import com.meituan.android.paladin.b;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceUrlUtils {
    static {
        b.a("f464a1fd99d73cd278d3a9dcde1f2b36");
    }

    public static String replaceH5Url(String url) {
        // Null or empty input yields an empty string, not null.
        if (TextUtils.isEmpty(url)) return "";
        String sp = "com.dianping.mapidebugagent";
        String environment = k.a(DPApplication.instance(), sp, 2).b("debug_environment", "online");

//1. 测试域名替换
        if ("beta".equals(environment)) {
            // replaceFirst reads its first argument as a regex, so only the first match changes
            // and each dot in it matches any character.
            return url.replaceFirst(".merchant.example", ".merchant-beta.example");
        }

//2.ppe域名替换
        if ("ppe".equals(environment)) {
            // Skipped when "ppe." already appears, so repeated calls don't add a second prefix.
            if(!DPDomainUtils.getUrlWithoutQueryAndScheme(url).contains("ppe.")){
                // Pattern.quote and Matcher.quoteReplacement make both the search text and the
                // replacement literal.
                return url.replaceFirst(Pattern.quote(DPDomainUtils.getUrlWithoutQueryAndScheme(url)), Matcher.quoteReplacement("ppe."+DPDomainUtils.getUrlWithoutQueryAndScheme(url)));
            }
        }

        return url;
    }
}
