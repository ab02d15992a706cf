/*
 * Builds, once when the class is loaded, a shared static list of PluginInfo entries in a fixed
 * order. Each entry is set through exactly one of three setters: a plugin key, a plugin item key
 * or a plugin view key. Other code reads the public list, so the order and the kind of key chosen
 * here are what every reader sees.
 */
package com.dianping.communication.plugins;

import com.dianping.parrot.kit.commons.model.PluginInfo;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 插件配置文件
 * <p>
 * 插件可以添加：
 * <p>
 * pluginKey：如 .setPluginKey("PicassoPlugin")
 * <p>
 * itemKey：如 .setPluginItemKey("TestPlugin")
 * <p>
 * viewKey：单独的View，如 .setPluginViewKey("TestPlugin")
 */

public class PluginConfig {
    /**
     * Public, static and not final: any class can add to or replace this list, and every reader
     * shares the one instance.
     */
    public static List<PluginInfo> plugins = new ArrayList<>();

    static {
        // Runs first in the static block, before any entry is added.
        PaladinResources.record("594e68e26fb58e3219005f953694bc54");
        // Item keys are used only for AddBlackList and RemoveBlackList; there are seventeen
        // entries in all, eight with plugin keys and seven with view keys.
        plugins.add(new PluginInfo().setPluginItemKey("AddBlackList"));
        plugins.add(new PluginInfo().setPluginKey("Card"));
        plugins.add(new PluginInfo().setPluginKey("Case"));
        plugins.add(new PluginInfo().setPluginViewKey("Knowledge"));
        plugins.add(new PluginInfo().setPluginViewKey("NotificationTip"));
        plugins.add(new PluginInfo().setPluginKey("Physician"));
        plugins.add(new PluginInfo().setPluginKey("Picasso"));
        plugins.add(new PluginInfo().setPluginViewKey("PicassoEmpty"));
        plugins.add(new PluginInfo().setPluginItemKey("RemoveBlackList"));
        plugins.add(new PluginInfo().setPluginKey("Report"));
        plugins.add(new PluginInfo().setPluginKey("Subscription"));
        plugins.add(new PluginInfo().setPluginKey("TaoCan"));
        plugins.add(new PluginInfo().setPluginViewKey("TextTip"));
        plugins.add(new PluginInfo().setPluginViewKey("TipCase"));
        plugins.add(new PluginInfo().setPluginViewKey("TipTaoCan"));
        plugins.add(new PluginInfo().setPluginViewKey("TipTuan"));
        plugins.add(new PluginInfo().setPluginKey("Tuan"));
    }


}
