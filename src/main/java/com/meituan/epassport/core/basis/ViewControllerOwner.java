package com.meituan.epassport.core.basis;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;

/**
 * ViewControllerOwner for activity or fragment owners
 */
public interface ViewControllerOwner<T> {

    /**
     * 添加 ViewController 到包容容器
     *
     * @param v view
     */
    void addControllerView(View v);

    /**
     * 显示loading
     */
    void showLoading();

    /**
     * 关闭loading
     */
    void dismissLoading();

    /**
     * 获取context，用于实例化 Dialog 时候指定 Window
     */
    FragmentActivity getActivity();

    /**
     * 当前页面 mode
     */
    int mode();

    /**
     * 请求成功回调
     *
     * @param t 参数
     */
    void onPostSuccess(T t);

    /**
     * 请求失败回调
     *
     * @param e 异常
     */
    void onPostFailure(EpassportException e);

    /**
     * 获取包容该 ViewController 的管理器，以便子页面FragmentDialog安全添加
     */
    FragmentManager getOwnerFragmentManager();
}
