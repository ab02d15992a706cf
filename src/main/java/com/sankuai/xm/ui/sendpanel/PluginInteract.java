package com.sankuai.xm.ui.sendpanel;

import android.graphics.drawable.Drawable;

/**
 * desc: 插件接口
 */

public interface PluginInteract {

    /**
     * 获取插件图标
     */
    public Drawable getPluginIcon();


    /**
     * 获取插件名字
     */
    public String getPluginName();

    /**
     * 设置plugin所在Fragment的index， 方便在插件点击时取得类型
     *
     * @param fragmentIndex
     */
    public void setFragmentIndex(int fragmentIndex);

    /**
     * 插件点击时调用
     */
    public void onPluginClick();


}
