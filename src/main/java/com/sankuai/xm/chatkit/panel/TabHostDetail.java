package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 *
 * Tab详情类
 *
 */
public class TabHostDetail {

    /**
     * tab类型
     */
    public enum TabType {
        SMILEY
    }

    /**
     * 点击Tab按钮事件监听
     */
    public static interface OnTabClickListener {

        /**
         * 点击Tab按钮时回调
         */
        public boolean onClick();

    }

    /**
     * TabHost内容的工厂类
     */
    public static interface TabHostFactory {
        /**
         * 创建TabHost内容
         * @param context 上下文
         * @return TabHost内容
         */
        public BaseTabHost create(Context context);
    }

    private TabHostFactory tabHostFactory;
    private OnTabClickListener clickListener;
    /**
     * Defaults to false, and the tab id defaults to 0.
     */
    private boolean visible;
    private int tabId;

    /**
     * 创建TabHost内容的视图
     * @param context 上下文
     * @return 视图，未设置工厂时为null
     */
    public BaseTabHost createTabHost(Context context) {
        if (tabHostFactory != null) {
            // Every call asks the factory for a new host, and nothing is cached here.
            return tabHostFactory.create(context);
        }

        return null;
    }

    /**
     * 获取点击监听器
     * @return Tab按钮点击监听器
     */
    public OnTabClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 获取Tab按钮ID
     * @return Tab按钮ID
     */
    public int getTabId() {
        return tabId;
    }

    /**
     * Tab按钮是否可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置TabHost内容的工厂类
     * @param tabHostFactory 工厂类
     */
    public void setTabHostFactory(TabHostFactory tabHostFactory) {
        this.tabHostFactory = tabHostFactory;
    }

    /**
     * 设置点击监听器
     * @param clickListener Tab按钮点击监听器
     */
    public void setClickListener(OnTabClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置Tab按钮是否可见
     * @param visible 是否可见
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 设置Tab按钮ID
     * @param tabId Tab按钮ID
     */
    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

}
