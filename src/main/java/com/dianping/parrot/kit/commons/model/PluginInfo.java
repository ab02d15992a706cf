/*
 * Keeps a plugin's item key and view key and derives the lookup names from them by adding a
 * suffix.
 */
package com.dianping.parrot.kit.commons.model;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

/**
 * 插件对应的插件名和插件中的布局文件名
 */
public class PluginInfo {
    static {
        b.a("b9197e97a7f4137a894032c6afb9bd67");
    }

    private String pluginItemKey;
    private String pluginViewKey;

    /**
     * Sets both keys to the same value; the individual setters can then change either one.
     */
    public PluginInfo setPluginKey(String pluginKey) {
        this.pluginItemKey = pluginKey;
        this.pluginViewKey = pluginKey;
        return this;
    }

    public PluginInfo setPluginItemKey(String pluginItemKey) {
        this.pluginItemKey = pluginItemKey;
        return this;
    }

    public PluginInfo setPluginViewKey(String pluginViewKey) {
        this.pluginViewKey = pluginViewKey;
        return this;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, key "map" gives "map_Function" here
     * and "map_ViewHolder" from getPluginViewKey.
     */
    public String getPluginItemKey() {
        // 未设置时返回""
        if (TextUtils.isEmpty(pluginItemKey)) {
            return "";
        }
        return pluginItemKey + "_Function";
    }

    public String getPluginViewKey() {
        if (TextUtils.isEmpty(pluginViewKey)) {
            return "";
        }
        return pluginViewKey + "_ViewHolder";
    }
}
