/*
 * Holds a caller-supplied list of plugins for the plugin panel and reports clicks on them to an
 * optional callback, passing the clicked position. Long clicks are never consumed.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.PluginsController;
import com.sankuai.xm.chatkit.panel.entity.Plugin;

import java.util.List;

/**
 * <p/>
 * 默认版本的自定义面板插件列表逻辑控制器
 * <p/>
 */
public class DefaultPluginsController extends PluginsController {
	public interface Callback {
		void onPluginClicked(DefaultPluginsController controller, int position);
	}

	private List<Plugin> mPluginList;
	private Callback mCallback;

	/**
	 * The list reference is stored as given, so later changes the caller makes to it show through
	 * getPluginList and getPlugin.
	 */
	public DefaultPluginsController(Context context, List<Plugin> plugins) {
		super(context);
		mPluginList = plugins;
	}

	public DefaultPluginsController setCallback(Callback callback) {
		mCallback = callback;
		return this;
	}

	/**
	 * Uses List.get, so a position outside the list throws IndexOutOfBoundsException.
	 */
	public Plugin getPlugin(int pos) {
		return mPluginList.get(pos);
	}

    @Override
    public List<Plugin> getPluginList() {
        return mPluginList;
    }

	@Override
	public void onPluginClicked(int pos) {
		if (mCallback != null) {
			mCallback.onPluginClicked(this, pos);
		}
	}

	/**
	 * Returns false for every position; no long-click behaviour is handled here.
	 */
	@Override
	public boolean onPluginLongClicked(int pos) {
		return false;
	}

}
