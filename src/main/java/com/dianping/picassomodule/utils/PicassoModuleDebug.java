/*
 * Keeps one shared registry of debug records, keyed by their dot-stripped layout file name.
 * Records come in through picassoJSFileChanged, and their content is read back by name through
 * debugJsForName. getPicassoModules lists the registered modules with certain name prefixes,
 * sorted, for display.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicassoModuleDebug {
    static {
        b.a("b24d71090744ad0b1220cc155cdd92a9");
    }

    public static final String SPLIT = "/";
    /**
     * A later record with the same key replaces the earlier one.
     */
    private Map<String, PicassoDebugData> debugPicassoJsMap = new HashMap<>();
    private static PicassoModuleDebug instance;

    /**
     * Creates the instance lazily on first call; later calls return that same object, so every
     * caller shares one map.
     */
    public static PicassoModuleDebug getInstance() {
        if (instance == null) {
            instance = new PicassoModuleDebug();
        }

        return instance;
    }

    public void picassoJSFileChanged(PicassoDebugData debugData) {
        // Records with a null or empty layout name are dropped; debugData itself must not be null.
        if (!TextUtils.isEmpty(debugData.layoutFileName)) {
            String key = debugData.layoutFileName;
            Log.i("debug", "debug---picassoJSFileChanged:" + key);
            if (!TextUtils.isEmpty(key)) {
                debugPicassoJsMap.put(key, debugData);
            }
        }
    }

    /**
     * Looks up the exact key, e.g. "picasso_home" for a file sent as "picasso_home.js", and
     * returns null when nothing is registered under it.
     */
    public String debugJsForName(String name) {
        PicassoDebugData debugData = debugPicassoJsMap.get(name);
        if (debugData != null) {
            return debugData.content;
        } else {
            return null;
        }
    }

    public List<String> getPicassoModules() {
        List<String> picassoModuleList = new ArrayList<>();
        for (String key : debugPicassoJsMap.keySet()) {
            // Only keys with one of these five prefixes are listed; other records stay reachable
            // through debugJsForName.
            if (key.startsWith("picasso_") || key.startsWith("picassotab_") || key.startsWith("picassoscrolltab_") || key.startsWith("picassocontainer_") || key.startsWith("picassovc_")) {
                String fileName = null;
                PicassoDebugData debugData = debugPicassoJsMap.get(key);
                if (debugData != null) {
                    fileName = debugData.layoutFileName;
                }
                String name = debugData.projectName;
                // Example: project "shop" and file "picasso_home" give "shop/picasso_home"; with
                // an empty project name the bare file name is listed.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(fileName)) {
                    fileName = name + SPLIT + fileName;
                }
                if (!TextUtils.isEmpty(fileName)) {
                    picassoModuleList.add(fileName);
                }
            }
        }

        // Uses String.compareTo, so the order is case-sensitive and lexicographic.
        Collections.sort(picassoModuleList, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });

        return picassoModuleList;
    }
}
