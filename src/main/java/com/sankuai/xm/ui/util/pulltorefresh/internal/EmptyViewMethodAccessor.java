package com.sankuai.xm.ui.util.pulltorefresh.internal;

import android.view.View;

/**
 * Interface that allows us to call the 'setEmptyView' methods.
 * <br/>
 */
public interface EmptyViewMethodAccessor {

    /**
     * 设置空视图，内部方法
     * @param emptyView 视图view
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * 设置空视图
     * @param emptyView 视图view
     */
    public void setEmptyView(View emptyView);
}
