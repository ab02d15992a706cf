package com.sankuai.xm.ui.sendpanel.plugins;

import android.graphics.drawable.Drawable;

import com.sankuai.xm.ui.BaseFragment;

/**
 * Fragment子类 实现该类，在插件面板里会添加对应的图标和点击响应
 */
public abstract class AbstractPluginFragment extends BaseFragment {
    /**
     * 点击使用该插件
     */
    public abstract void onPluginClick();

    /**
     * 插件名称
     *
     * @return 该插件显示在界面上的titile
     */
    public abstract String getPluginName();

    /**
     * 插件图标
     *
     * @return 该插件显示在界面上的图标
     */
    public abstract Drawable getPluginIcon();

    /**
     * 返回对应activity时用到的index索引
     *
     * @param index Fragment对应的index索引
     */
    public abstract void setFragmentIndex(int index);
}
