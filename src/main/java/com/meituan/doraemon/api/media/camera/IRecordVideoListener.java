/*
 * Callback that receives the video and thumbnail file paths once recording stops.
 */
package com.meituan.doraemon.api.media.camera;

/**
 * 录像结束的事件监听
 */
public interface IRecordVideoListener {
    void onRecordVideoStopped(String videoPath, String thumbPath);
}
