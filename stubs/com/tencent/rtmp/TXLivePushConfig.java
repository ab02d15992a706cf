package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in for the Tencent live-streaming SDK's push settings (vendor SDK, absent here): keeps
 * what the caller sets; the stand-in pusher encodes nothing with it.
 */
public class TXLivePushConfig {
    boolean nearestIP = true;
    int videoResolution;
    int videoFPS;
    int customModeType;
    int pauseTime;
    int pauseFps;
    Bitmap pauseImg;
    boolean autoAdjustBitrate;
    int videoBitrate;
    int maxVideoBitrate;
    int minVideoBitrate;
    int hardwareAcceleration;
    boolean touchFocus;
    int homeOrientation = 1;
    boolean frontCamera = true;

    public void enableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public void setCustomModeType(int type) {
        customModeType = type;
    }

    public void setPauseImg(int time, int fps) {
        pauseTime = time;
        pauseFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setMaxVideoBitrate(int bitrate) {
        maxVideoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        minVideoBitrate = bitrate;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setTouchFocus(boolean enable) {
        touchFocus = enable;
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }
}
