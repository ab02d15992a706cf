package com.sankuai.meituan.android.knb.preload;

import com.sankuai.meituan.android.knb.KnbDelegate;

import java.util.List;

/**
 * @description: item of preload list content
 */

public abstract class PreloadItem {
    /**
     * names holds the config chain from level 0 upward; its last entry is the cache key.
     */
    public KnbDelegate webView;
    public List<String> names;
    public boolean used;
    public int level;
}
