/*
 * Keeps one page per activity in a static map keyed by AppUtils.describeObject(activity).
 * createPage always builds an EHPage and replaces any earlier entry with the same key. getPage
 * returns null when nothing is registered, and removePage drops the entry.
 */
package com.sankuai.ehcore.module.core;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.sankuai.ehcore.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class EHPageRegistry {
    static {
        com.meituan.android.paladin.b.a("7af26a612594a06362605f5bf0e2606c");
    }

    private EHPageRegistry(){

    }

    private static Map<String, EHPageBase> pages = new HashMap<>();

    public static EHPageBase createPage(
            Activity activity,
            View contentView,
            WebView webView,
            int anim){

        EHPageBase page = new EHPage(activity, contentView, webView, anim);
        String key = AppUtils.describeObject(activity);
        pages.put(key, page);
        return page;
    }

    public static EHPageBase getPage(Activity activity){
        String key = AppUtils.describeObject(activity);
        return pages.get(key);
    }

    public static void removePage(Activity activity){
        String key = AppUtils.describeObject(activity);
        pages.remove(key);
    }
}
