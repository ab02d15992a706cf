/*
 * Builds a fixed registry of plugin descriptors once, when the class is first loaded, and exposes
 * it as a public static list that callers read directly. Each descriptor carries a single name,
 * registered through one of three setters: item key, plugin key or view key.
 */
package com.dianping.communication.plugins;

import com.dianping.parrot.kit.commons.model.PluginInfo;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    /**
     * Public, static and mutable, so any caller can change the shared registry after it is loaded;
     * its contents come only from the static block below.
     */
    public static List<PluginInfo> pluginInfo;

    static {
        b.a("594e68e26fb58e3219005f953694bc54");
        pluginInfo = new ArrayList();
        // The seventeen entries are in alphabetical order of name, and each one calls exactly one
        // key setter. Keep that pattern when you add a plugin, choosing the setter that matches
        // how the plugin is registered.
        pluginInfo.add(new PluginInfo().setPluginItemKey("AddBlackList"));
        pluginInfo.add(new PluginInfo().setPluginKey("Card"));
        pluginInfo.add(new PluginInfo().setPluginKey("Case"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("Knowledge"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("NotificationTip"));
        pluginInfo.add(new PluginInfo().setPluginKey("Physician"));
        pluginInfo.add(new PluginInfo().setPluginKey("Picasso"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("PicassoEmpty"));
        pluginInfo.add(new PluginInfo().setPluginItemKey("RemoveBlackList"));
        pluginInfo.add(new PluginInfo().setPluginKey("Report"));
        pluginInfo.add(new PluginInfo().setPluginKey("Subscription"));
        pluginInfo.add(new PluginInfo().setPluginKey("TaoCan"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("TextTip"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("TipCase"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("TipTaoCan"));
        pluginInfo.add(new PluginInfo().setPluginViewKey("TipTuan"));
        pluginInfo.add(new PluginInfo().setPluginKey("Tuan"));
    }
}
