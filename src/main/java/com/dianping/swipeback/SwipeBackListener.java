package com.dianping.swipeback;

import android.view.View;

/**
 * Implemented by an activity. canSwipeBack is read once at creation. isSwipeBackEnabled is read
 * when this activity is the page underneath.
 */
public interface SwipeBackListener {
    /**
     * 滑动进度回调
     */
    void onSwipeProgress(float progress);

    /**
     * 滑动开始
     */
    void onSwipeBackStart(View swipeBackView);

    /**
     * 状态切换
     *
     * @param state Indicates what state the SwipeLayout this listener registered on has entered
     */
    void onSwipeStateChange(int state);

    /**
     * 滑动是否可用
     *
     * @return SwipeBack is enabled or not
     */
    boolean isSwipeBackEnabled();

    /**
     * 判断是否可以滑动
     */
    boolean canSwipeBack();

    /**
     * 滑动结束
     */
    void onSwipeBackEnd(View swipeBackView);

    /**
     * 滑动View切换
     *
     * @param swipeBackView 切换后页面滑动的View
     */
    void onSwipeViewChanged(View swipeBackView);
}
