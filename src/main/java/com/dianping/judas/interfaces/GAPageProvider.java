package com.dianping.judas.interfaces;

import android.view.View;

import com.dianping.widget.view.GAUserInfo;

import java.util.List;
import java.util.Map;

/**
 * 老的GA接口
 */
public interface GAPageProvider {
    /**
     * 上级页面中的View都保存在这里
     * @return views
     */
    @Deprecated
    Map<View, String> getGAViews();

    /**
     * 保留每个view被扫描到的结果
     * @return flags
     */
    @Deprecated
    List<String> getGAViewMarked();

    /**
     * 得到上级页面的GAUserInfo
     * @return pageInfo
     */
    @Deprecated
    GAUserInfo getCloneUserInfo();

    /**
     * 需要忽略的header大小
     * @return 高度
     */
    int getGAHeaderHeight();

    /**
     * 需要忽略的footer大小
     * @return 高度
     */
    int getGAFooterHeight();

    /**
     * 屏幕高度
     * @return 高度
     */
    int getGAScreenHeight();

    /**
     * 屏幕宽度
     * @return 宽度
     */
    int getGAScreenWidth();

    /**
     * 页面名称
     * @return 页面名称
     */
    String getPageName();

    /**
     * 是否需要显示GA view
     * @return whether need
     */
    boolean needShowGAView();
}
