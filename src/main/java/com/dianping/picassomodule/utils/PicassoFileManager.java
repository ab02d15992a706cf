/*
 * Keeps the latest copy of each layout file in memory, keyed by its file name, through the lazily
 * created instance from getInstance. onFileChanged fills the map, getContent returns a file's text
 * by name, and getLayoutNames lists the layouts whose names carry one of the listed prefixes, each
 * shown with its project, in sorted order.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicassoFileManager {
    private static PicassoFileManager instance;

    private Map<String, PicassoFileInfo> fileMap;

    static {
        com.meituan.android.paladin.b.a("b24d71090744ad0b1220cc155cdd92a9");
    }

    public PicassoFileManager() {
        fileMap = new HashMap<String, PicassoFileInfo>();
    }

    public static PicassoFileManager getInstance() {
        if (instance == null) {
            instance = new PicassoFileManager();
        }
        return instance;
    }

    /**
     * A later file with the same name replaces the earlier one; files without a name are ignored.
     */
    public void onFileChanged(PicassoFileInfo info) {
        if (!TextUtils.isEmpty(info.fileName)) {
            String fileName = info.fileName;
            Log.i("debug", "debug---picassoJSFileChanged:" + fileName);
            if (!TextUtils.isEmpty(fileName)) {
                fileMap.put(fileName, info);
            }
        }
    }

    /**
     * Returns null when no file of that name has arrived.
     */
    public String getContent(String layoutName) {
        PicassoFileInfo info = fileMap.get(layoutName);
        if (null != info) {
            return info.content;
        }
        return null;
    }

    public List<String> getLayoutNames() {
        List<String> fileNames = new ArrayList<String>();
        for (String key : fileMap.keySet()) {
            // Only keys starting with one of these five prefixes are listed; a key like "other" is
            // skipped.
            if (!key.startsWith("picasso_") && !key.startsWith("picassotab_") && !key.startsWith("picassoscrolltab_") && !key.startsWith("picassocontainer_") && !key.startsWith("picassovc_")) {
                continue;
            }
            String fileName = null;
            PicassoFileInfo info = fileMap.get(key);
            if (null != info) {
                fileName = info.fileName;
            }

            if (!TextUtils.isEmpty(info.projectName)) {
                if (!TextUtils.isEmpty(fileName)) {
                    // For example project "shop" and file "picasso_home" give "shop/picasso_home";
                    // with no project the bare file name is kept.
                    fileName = info.projectName + "/" + fileName;
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                fileNames.add(fileName);
            }
        }
        Collections.sort(fileNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareStrings(o1, o2);
            }

            // Compares char by char on UTF-16 values, then by length, so "shop/a" sorts before
            // "shop/ab" and "B" before "a".
            public int compareStrings(String s1, String s2) {
                int len1 = s1.length();
                int len2 = s2.length();
                int lim = Math.min(len1, len2);
                int k = 0;
                while (k < lim) {
                    char c1 = s1.charAt(k);
                    char c2 = s2.charAt(k);
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                    k++;
                }
                return len1 - len2;
            }
        });
        return fileNames;
    }
}
