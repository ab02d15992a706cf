package com.dianping.live.live.mrn;

import android.graphics.Bitmap;

import com.tencent.rtmp.TXLivePushConfig;

/**
 * Holds one TXLivePushConfig; every setter changes it in place, and getConfig returns that same
 * instance.
 */
public class PusherConfig {
    static {
        com.meituan.android.paladin.b.a("33c57b03b8b8fd8fc0df2927b8024862");
    }

    private TXLivePushConfig config = new TXLivePushConfig();

    public TXLivePushConfig getConfig() {
        return config;
    }

    /**
     * 是否设置优先从就近地址上传视频
     * @param enableNearestIP true:采用就近上传地址
     * */
    public void setNearestIpEnabled(boolean enableNearestIP) {
        config.enableNearestIP(enableNearestIP);
    }

    /**
    * 设置Home键的方向
    * @param renderRotation Home键的方向
    */
    public void setHomeOrientation(int renderRotation) {
        config.setHomeOrientation(renderRotation);
    }

    /**
     * 设置是否支持手动聚焦功能
     * @param touchFoucs true:支持
     */
    public void setTouchFocus(boolean touchFoucs) {
        config.setTouchFocus(touchFoucs);
    }

    /**
     * 设置推流暂停时的占位图片
     * @param bitmap  占位图
     */
    public void setPauseImage(Bitmap bitmap) {
        config.setPauseImg(bitmap);
    }

    /**
     * 设置推流暂停时的占位图片参数
     */
    public void setPauseImageSize(int width, int fps) {
        // Uses the same SDK method name as setPauseImage, but this overload takes width and fps
        // instead of a bitmap.
        config.setPauseImg(width,fps);
    }

    /**
     * 设置推流暂停时的状态标志
     * @param type 暂停标志
     */
    public void setPauseFlag(int type) {
        config.setPauseFlag(type);
    }

    /**
     * 设置视频的帧率
     * @param fps  帧率
     */
    public void setVideoFps(int fps) {
        config.setVideoFPS(fps);
    }

    /**
     * 设置视频的码率
     * @param bitrate 码率
     */
    public void setVideoBitrate(int bitrate) {
        // No ordering check is made between this bitrate and the min and max values set below.
        config.setVideoBitrate(bitrate);
    }

    /**
     * 设置视频的最大码率
     * @param bitrate 最大码率
     */
    public void setMaxVideoBitrate(int bitrate) {
        config.setMaxVideoBitrate(bitrate);
    }

    /**
     * 设置视频的最小码率
     * @param bitrate 最小码率
     */
    public void setMinVideoBitrate(int bitrate) {
        config.setMinVideoBitrate(bitrate);
    }

    /**
     * 设置音频采样率
     * @param rate 采样率
     */
    public void setAudioSampleRate(int rate) {
        config.setAudioSampleRate(rate);
    }

    /**
     * 设置是否开启AEC
     * @param enableAEC true:开启AEC，false:不开启AEC
     */
    public void setAecEnabled(boolean enableAEC) {
        config.enableAEC(enableAEC);
    }
}
