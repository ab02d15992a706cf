package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent live-streaming SDK's RTMP pusher (a camera and video-encoder SDK,
 * absent here). Captures and sends no video: it keeps its state (preview view, pushing, paused,
 * mute, camera) and, as the SDK does, reports on the main thread that the push began (event 1002)
 * once started with an rtmp:// address. There is no flash light here.
 */
public class TXLivePusher {
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean mute;
    private int micVolume;
    private boolean frontCamera = true;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
        if (config != null) {
            frontCamera = config.frontCamera;
        }
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setMicVolume(int volume) {
        micVolume = volume;
    }

    public boolean setBeautyFilter(int style, int beauty, int whitening, int ruddiness) {
        return true;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    /** 0 when started; -1 for an address that is not rtmp://. */
    public int startPusher(String rtmpUrl) {
        if (rtmpUrl == null || !rtmpUrl.startsWith("rtmp://")) {
            return -1;
        }
        url = rtmpUrl;
        pushing = true;
        paused = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pushing && listener != null) {
                    listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
        url = null;
    }

    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean turnOnFlashLight(boolean enable) {
        return !enable;
    }
}
