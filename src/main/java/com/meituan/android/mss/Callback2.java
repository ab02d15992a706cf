package com.meituan.android.mss;

/**
 * 回调接口
 * params T,成功返回类型
 * params U,失败返回类型
 */
public interface Callback2<T, U> {

    /**
     * 回调成功方法
     */
    void onSuccess(T t);

    /**
     * 回调失败方法
     */
    void onFailure(U u);
}
