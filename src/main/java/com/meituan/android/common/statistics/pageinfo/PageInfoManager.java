package com.meituan.android.common.statistics.pageinfo;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pages the statistics SDK knows, by page key (see AppUtil.generatePageInfoKey). Keeps at most
 * {@link #MAX_PAGES}; the oldest goes first.
 */
public class PageInfoManager {

    private static final int MAX_PAGES = 50;
    private static final PageInfoManager INSTANCE = new PageInfoManager();

    private final Map<String, PageInfo> pages = new LinkedHashMap<String, PageInfo>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PageInfo> eldest) {
            return size() > MAX_PAGES;
        }
    };

    public static PageInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the page under its key, or renames it when it is known already. An empty key adds nothing.
     */
    public synchronized PageInfo addPageInfo(String key, String cid) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PageInfo info = pages.get(key);
        if (info == null) {
            info = new PageInfo(key, cid);
            pages.put(key, info);
        } else if (!TextUtils.isEmpty(cid)) {
            info.setCid(cid);
        }
        return info;
    }

    /** The page under this key; null when unknown. */
    public synchronized PageInfo getPageInfo(String key) {
        return key == null ? null : pages.get(key);
    }

    public synchronized void removePageInfo(String key) {
        pages.remove(key);
    }
}
