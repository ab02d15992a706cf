/*
 * Adds to a preload item its per-level config items and the query JSON passed when its page loads.
 */
package com.sankuai.meituan.android.knb.preload;

import com.meituan.android.paladin.b;

import java.util.List;

import org.json.JSONObject;

/**
 * 预加载实体扩展
 */
class PreloadItemExt extends PreloadItem {
    List<PreloadEntity.PreloadConfigItem> configItems;
    JSONObject querys;

    static {
        b.a("0f8d8fce68dc15b2c46221dfa218c48d");
    }
}
