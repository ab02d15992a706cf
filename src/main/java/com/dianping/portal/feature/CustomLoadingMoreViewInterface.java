/*
 * Supplies the two views a list shows while loading more items and when that load fails.
 */
package com.dianping.portal.feature;

import android.view.View;

public interface CustomLoadingMoreViewInterface {

    //列表加载更多视图
    public View loadingMoreView();

    //列表加载更多失败视图
    public View loadingMoreFailedView();
}
