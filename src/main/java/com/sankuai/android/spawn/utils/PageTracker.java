/*
 * trackPage fills a map with type, name and optional content. getPagePath builds a slash-separated
 * path by walking up from a fragment through parent fragments to the host activity.
 */
package com.sankuai.android.spawn.utils;

import android.app.Fragment;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.HashMap;

public class PageTracker {
    static {
        b.a("cba8f413db2550e9c9d2daa36ec59bcd");
    }

    public static void trackPage(final String name, final String content) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", "page");
        hashMap.put("name", name);
        // Content is left out when it is null or empty.
        if (!TextUtils.isEmpty((CharSequence)content)) {
            hashMap.put("content", content);
        }
    }

    public static String getPagePath(final Object page) {
        final String className = getClassName(page);
        // getParentFragment exists on platform fragments only from API 17, so on older versions a
        // platform fragment yields just its own name.
        if (page instanceof Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Fragment fragment = (Fragment)page;
            // Recurses on the parent fragment, or on the activity if there is none, and appends
            // this class. Example: MainActivity > HostFragment > ListFragment gives
            // "/MainActivity/HostFragment/ListFragment".
            return getPagePath((fragment.getParentFragment() != null) ? fragment.getParentFragment() : fragment.getActivity()) + className;
        }
        if (page instanceof android.support.v4.app.Fragment) {
            final android.support.v4.app.Fragment fragment2 = (android.support.v4.app.Fragment)page;
            return getPagePath((fragment2.getParentFragment() != null) ? fragment2.getParentFragment() : fragment2.getActivity()) + className;
        }
        return className;
    }

    private static String getClassName(final Object page) {
        // A null page gives an empty string, so a fragment with no activity contributes only its
        // own name.
        return (page != null) ? ("/" + page.getClass().getSimpleName()) : "";
    }
}
