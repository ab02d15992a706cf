package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Receives download progress and the final update result.
 */
public interface UpdateCallback {

    //progress: 当前进度，
    //total: 总量
    void onProgress(long progress, long total);

    /**
     * 回调更新结果
     * @param status 更新状态
     * @param info 版本信息
     * @param e 异常
     */
    void onResult(int status, VersionInfo info, Exception e);

    boolean isCancelled();
}
