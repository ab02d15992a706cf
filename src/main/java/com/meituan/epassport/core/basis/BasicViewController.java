/*
 * Base lifecycle for a view controller: subclasses must implement onCreate, onPause and onDestroy,
 * while attach, detach and stop do nothing by default and the layout id defaults to 0.
 */
package com.meituan.epassport.core.basis;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * 集中管理view的申明周期
 */
public abstract class BasicViewController {
    /**
     * 返回此ViewController的布局资源id
     */
    @LayoutRes
    protected int resLayoutId() {
        return 0;
    }

    /**
     * 初始化view 和 presenter
     */
    public abstract void onCreate();

    public void onDetach() {

    }

    public abstract void onPause();

    public void onStop() {

    }

    public abstract void onDestroy();

    public void onAttach(ViewGroup parent) {

    }
}
