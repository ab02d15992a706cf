/*
 * Supplies the whole-list loading, load-failure and empty-data views, each returned as a View for
 * the list to show.
 */
package com.dianping.portal.feature;

import android.view.View;

public interface CustomLoadingViewInterface {

    //列表全局加载Loading
    public View loadingView();

    //列表全局加载失败
    public View loadingFailedView();

    //列表无数据空页面视图
    public View emptyView();
}
