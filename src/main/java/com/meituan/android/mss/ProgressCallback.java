package com.meituan.android.mss;

/**
 * 带进度的回调接口
 * params T,成功返回类型
 * params U,失败返回类型
 */
public interface ProgressCallback<T, U> extends Callback2<T,U>{

    /**
     * 进度回调
     */
    void onProgress(long progress, long max);
}
