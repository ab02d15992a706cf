/*
 * Finds the RouteConfig that matches a route source or intent, and resolves which activity an
 * intent would start. resolve first searches the class-wide cached list and only asks the provider
 * when that search finds nothing. Both searches share one matching rule. A config matches on exact
 * source string when both sides have one, or else when its URI rule can transform the intent's
 * data URI. The component helpers query the package manager twice, strict first and then loose,
 * treating exceptions as no match.
 */
package com.sankuai.meituan.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.meituan.router.config.RouteConfig;
import com.sankuai.meituan.router.config.RouteConfigProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RouteResolver {
    /**
     * Shared by all callers; reads take the class lock and keep a local reference, so the search
     * runs on a stable list without holding the lock.
     */
    private static List<RouteConfig> routeConfigs;

    static {
        com.meituan.android.paladin.b.a("33678dff011240be470a956d3ccc8a3e");
    }

    static RouteConfig resolve(final Context context, final String src, final Intent intent, final RouteConfigProvider provider) {
        // A null result means either no cached list or no match in it; both fall through to the
        // provider.
        RouteConfig routeConfig = findCachedConfig(context, src, intent);
        if (routeConfig == null) {
            routeConfig = resolveFromProvider(context, src, intent, provider);
        }
        return routeConfig;
    }

    private static RouteConfig findCachedConfig(final Context context, final String src, final Intent intent) {
        List<RouteConfig> copy;
        synchronized (RouteResolver.class) {
            copy = routeConfigs;
        }
        // A null list yields null, so an empty cache behaves like a miss.
        return findMatchingConfig(context, copy, src, intent);
    }

    private static RouteConfig findMatchingConfig(final Context context, final List<RouteConfig> configs, final String src, final Intent intent) {
        if (configs != null) {
            final int configCount = configs.size();
            // Configs are checked in list order and the first match wins, so order decides between
            // overlapping configs.
            for (int i = 0; i < configCount; i++) {
                RouteConfig cfg = configs.get(i);
                if (cfg != null && cfg.activity != null) {
                    boolean equals = false;
                    // If the config has a source but the caller does not, the source rule is
                    // skipped and the URI rule is tried instead, when the config has one.
                    if (!TextUtils.isEmpty(cfg.activity.src) && !TextUtils.isEmpty(src)) {
                        equals = cfg.activity.src.equals(src);
                    } else if (!TextUtils.isEmpty(cfg.activity.srcUri)) {
                        Uri srcUri = intent.getData();
                        if (srcUri != null) {
                            final Bundle bundle = intent.getExtras();
                            HashMap<String, String> params = new HashMap<String, String>();
                            if (bundle != null) {
                                Set<String> s = bundle.keySet();
                                for (String string : s) {
                                    // Every extra is turned into a string; a null value becomes
                                    // the text "null".
                                    params.put(string, String.valueOf(bundle.get(string)));
                                }
                            }

                            // 转换原始uri
                            final Uri transformUri = cfg.transformURIIfNeed(srcUri, params, false);
                            // Any non-null transform counts as a match; the transformed URI itself
                            // is not kept.
                            equals = transformUri != null;
                        }
                    }
                    if (equals) {
                        return cfg;
                    }
                }
            }
        }
        // Also returned when the list holds only null entries or configs without activity data.
        return null;
    }

    static ComponentName resolveComponent(final Context context, final Intent intent) {
        ResolveInfo resolveInfo = null;
        String pkg = null;
        String act = null;
        try {
            // MATCH_DEFAULT_ONLY limits the match to activities that declare the default category;
            // an exception here is ignored and treated as no match.
            resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException e) {
        }
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            //if have matched activity info
            pkg = resolveInfo.activityInfo.packageName;
            act = resolveInfo.activityInfo.name;
        } else {
            try {
                //fall back to other matched intent filters
                resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            } catch (RuntimeException e) {
            }
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                pkg = resolveInfo.activityInfo.packageName;
                act = resolveInfo.activityInfo.name;
            }
        }
        // A component is built only when the package and class names came from the same successful
        // lookup; otherwise null.
        if (pkg != null && act != null) {
            return new ComponentName(pkg, act);
        }
        return null;
    }

    /**
     * Uses the same two-step lookup as resolveComponent but returns only the activity class name,
     * or null.
     */
    static String resolveActivityName(final Context context, final Intent intent) {
        ResolveInfo resolveInfo = null;
        try {
            resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException e) {
        }
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            //if have matched activity info
            return resolveInfo.activityInfo.name;
        } else {
            try {
                //fall back to other matched intent filters
                resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            } catch (RuntimeException e) {
            }
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    private static RouteConfig resolveFromProvider(final Context context, final String src, final Intent intent, final RouteConfigProvider provider) {
        if (provider == null) {
            // No provider means no second source, so a cache miss ends in null.
            return null;
        }
        // Provider configs are searched directly and not stored in the cached list.
        final List<RouteConfig> configs = provider.getConfigs();
        return findMatchingConfig(context, configs, src, intent);
    }
}
