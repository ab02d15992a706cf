/*
 * Cached preload item that also keeps the config chain its page was built from and the extra
 * arguments passed to that page.
 */
package com.sankuai.meituan.android.knb.preload;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

import org.json.JSONObject;

/**
 * @description: item of preload list for cache
 */

class PreloadCacheItem extends PreloadItem {
    static {
        PaladinResources.register("0f8d8fce68dc15b2c46221dfa218c48d");
    }

    List<PreloadEntity.ConfigItem> items;
    JSONObject extras;
}
