package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.entity.Plugin;

import java.util.List;

/**
 * 插件控制器
 * <p>
 * 需实现如下接口方法：
 * <p>
 * 1、实现获取插件列表：{@link #getPluginList getPluginList}
 * <p>
 * 2、实现插件面板单击事件：{@link PluginsPanel.OnPluginClickListener}
 * <p>
 * 3、实现长按事件：{@link PluginsPanel.OnPluginLongClickListener}
 */
abstract public class PluginsController extends Controller
        implements PluginsPanel.OnPluginClickListener, PluginsPanel.OnPluginLongClickListener {

    /**
     * Subclasses supply the plugin list and handle both clicks and long clicks on plugins.
     */
    public PluginsController(Context context) {
        super(context);
    }

    /**
     * 插件列表
     */
    abstract public List<Plugin> getPluginList();
}
