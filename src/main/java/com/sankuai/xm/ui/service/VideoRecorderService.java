package com.sankuai.xm.ui.service;

import android.view.SurfaceHolder;

/**
 * 视频录制接口
 */
public interface VideoRecorderService extends UIBaseServiceInterface {

    /**
     * 预览视频
     */
    void preview(SurfaceHolder surfaceHolder);

    /**
     * 聚焦图像
     */
    void recordVideoFocus();

    /**
     * 启动视频录制
     */
    void startRecordVideo();

    /**
     * 停止视频录制
     */
    void stopRecordVideo();

    /**
     * 放弃视频录制
     */
    void cancelRecordVideo();

    /**
     * 释放视频录制资源
     */
    void releaseRecorder();
}
