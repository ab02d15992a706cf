package com.sankuai.xm.imui.base;

/**
 * A screen's presenter: the screen starts it once its views are made and releases it when they go.
 */
public interface Presenter {

    void start();

    void release();
}
