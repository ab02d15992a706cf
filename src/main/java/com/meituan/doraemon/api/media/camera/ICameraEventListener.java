/*
 * Callbacks a camera host fires for its initialisation result, for errors and when it stops.
 */
package com.meituan.doraemon.api.media.camera;

/**
 * 相机相关的回调事件监听
 */
public interface ICameraEventListener {
    void onCameraInited(boolean success);

    void onCameraError();

    void onCameraStop();
}
