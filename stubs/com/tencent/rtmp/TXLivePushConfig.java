/*
 * The setters only store their values, and no encoder here reads them. Nothing is range-checked. A
 * later call overwrites an earlier one, and the two setWatermark overloads share their keys, so
 * the last call's two- or three-element position array is the one kept. The settings map holds
 * only the options that have no field, and only once they are set.
 */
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

    /** The other settings the caller sets, by name. */
    final java.util.Map<String, Object> settings = new java.util.HashMap<>();

    public void setEnableZoom(boolean enable) {
        settings.put("enableZoom", enable);
    }

    public void setWatermark(Bitmap watermark, int x, int y) {
        settings.put("watermark", watermark);
        settings.put("watermarkPosition", new float[]{x, y});
    }

    public void setWatermark(Bitmap watermark, float x, float y, float width) {
        settings.put("watermark", watermark);
        settings.put("watermarkPosition", new float[]{x, y, width});
    }

    public void setLocalVideoMirrorType(int type) {
        settings.put("localVideoMirrorType", type);
    }

    public void setPauseFlag(int flag) {
        settings.put("pauseFlag", flag);
    }

    public void setVideoEncodeGop(int gop) {
        settings.put("videoEncodeGop", gop);
    }

    public void setAutoAdjustStrategy(int strategy) {
        settings.put("autoAdjustStrategy", strategy);
    }

    public void setAudioSampleRate(int sampleRate) {
        settings.put("audioSampleRate", sampleRate);
    }

    public void setAudioChannels(int channels) {
        settings.put("audioChannels", channels);
    }

    public void enablePureAudioPush(boolean enable) {
        settings.put("pureAudioPush", enable);
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        settings.put("screenCaptureAutoRotate", enable);
    }

    public void enableHighResolutionCaptureMode(boolean enable) {
        settings.put("highResolutionCaptureMode", enable);
    }

    public void setVideoEncoderXMirror(boolean mirror) {
        settings.put("videoEncoderXMirror", mirror);
    }

    public void setConnectRetryCount(int count) {
        settings.put("connectRetryCount", count);
    }

    public void setConnectRetryInterval(int interval) {
        settings.put("connectRetryInterval", interval);
    }

    public void enableAEC(boolean enable) {
        settings.put("AEC", enable);
    }

    public void enableAGC(boolean enable) {
        settings.put("AGC", enable);
    }

    public void enableANS(boolean enable) {
        settings.put("ANS", enable);
    }

    public void setVolumeType(int type) {
        settings.put("volumeType", type);
    }

    public void enableVideoHardEncoderMainProfile(boolean enable) {
        settings.put("videoHardEncoderMainProfile", enable);
    }
}
