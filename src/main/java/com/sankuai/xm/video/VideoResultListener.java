package com.sankuai.xm.video;

/**
 * 录制视频结果监听
 */
public interface VideoResultListener {
    /**
     * 录制视频结果回调
     * @param info 录制的视频的相关信息
     */
    void onResult(VideoInfo info);

    /**
     * 取消录制结果回调
     */
    void onCancel();
}
