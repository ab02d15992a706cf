package com.dianping.judas.interfaces;

import android.view.View;

import com.dianping.widget.view.GAUserInfo;

import java.util.List;
import java.util.Map;

/**
 * Page-level data an activity gives for GA tracking. The deprecated methods are still abstract, so
 * every implementation must still provide them.
 */
public interface GAActivityInfo {

    /**
     * activity的GA名称
     *
     * @return activity的GA名称
     */
    String getPageName();

    /**
     * 是否需要显示
     *
     * @return 是否需要显示
     */
    boolean needShowGAView();

    /**
     * 不要再使用
     *
     * @return GA字符串的列表
     */
    @Deprecated
    List<String> getGAViewMarked();

    /**
     * 不要再使用
     *
     * @return GA字符串和子View的map
     */
    @Deprecated
    Map<View, String> getGAViews();

    /**
     * 不要再使用
     *
     * @return 额外的GAUserInfo
     */
    @Deprecated
    GAUserInfo getCloneUserInfo();

    /**
     * 获取底部FooterView的高度
     *
     * @return 底部FooterView的高度
     */
    int getGAFooterHeight();

    /**
     * 获取顶部HeaderView的高度
     *
     * @return 顶部HeaderView的高度
     */
    int getGAHeaderHeight();

    /**
     * 获取屏幕的宽度
     *
     * @return 屏幕的宽度
     */
    int getGAScreenWidth();

    /**
     * 获取屏幕的高度
     *
     * @return 屏幕的高度
     */
    int getGAScreenHeight();
}
