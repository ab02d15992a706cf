/*
 * Holds one TXLivePushConfig and exposes its push settings through MLive methods. Each method
 * forwards its arguments unchanged, with no validation and no stored copy. The wrapped object is
 * created in the constructor and returned by getTxLivePushConfig. A caller applies these settings
 * by passing that object on, since nothing here sends them anywhere.
 */
package com.dianping.live.live.mrn;

import android.graphics.Bitmap;

import com.meituan.android.paladin.b;
import com.tencent.rtmp.TXLivePushConfig;

//推流配置
public class MLivePushConfig{

    /**
     * Default maximum and minimum video bitrates, spanning 800 to 1200; the constructor does not
     * apply them.
     */
    public static final int DEFAULT_MAX_VIDEO_BITRATE = 1200;
    public static final int DEFAULT_MIN_VIDEO_BITRATE = 800;

    /**
     * Created once and never replaced, so every setter writes into this same instance.
     */
    private TXLivePushConfig txLivePushConfig;

    static {
        b.a("33c57b03b8b8fd8fc0df2927b8024862");
    }

    public MLivePushConfig() {
        txLivePushConfig = new TXLivePushConfig();
    }

    /**
     * Returns the instance itself, so setters called later still change what the holder of this
     * reference sees.
     */
    public TXLivePushConfig getTxLivePushConfig() {
        return txLivePushConfig;
    }

    /**
     * 是否开启智能选路
     * @param enable
     */
    public void setEnableNearestIP(boolean enable) {
        // The MLive name adds a set prefix; the call made is the SDK's enableNearestIP.
        txLivePushConfig.enableNearestIP(enable);
    }

    /**
     * 设置 Home 键的位置
     *
     * @param location
     */
    public void setHomeOrientation(final int location) {
        txLivePushConfig.setHomeOrientation(location);
    }

    /**
     * 设置是否支持手势对焦
     *
     * @param enable
     */
    public void setTouchFocus(final boolean enable) {
        txLivePushConfig.setTouchFocus(enable);
    }

    /**
     * 设置是否开启手势缩放
     *
     * @param enable
     */
    public void setEnableZoom(final boolean enable) {
        txLivePushConfig.setEnableZoom(enable);
    }

    /**
     * The integer overload sets a position only. The float overload below also takes a width. Each
     * forwards to the SDK overload of the same shape.
     */
    public void setWatermark(final Bitmap watermark, final int x, final int y) {
        txLivePushConfig.setWatermark(watermark, x, y);
    }

    public void setWatermark(final Bitmap watermark, final float x, final float y, final float width) {
        txLivePushConfig.setWatermark(watermark, x, y, width);
    }

    /**
     * 设置本地视频镜像类型
     *
     * @param mirrorType
     */
    public void setLocalVideoMirrorType(int mirrorType) {
        txLivePushConfig.setLocalVideoMirrorType(mirrorType);
    }

    /**
     * 设置推流暂停时显示的图片
     *
     * @param bmp
     */
    public void setPauseImg(final Bitmap bmp) {
        // Pairs with the fps-and-duration overload below: this one sets the image, and the other
        // sets how it is sent while paused.
        txLivePushConfig.setPauseImg(bmp);
    }

    /**
     * 设置推流暂停时的帧率和时长
     *
     * @param fps
     * @param duration
     */
    public void setPauseImg(final int fps, final int duration) {
        txLivePushConfig.setPauseImg(fps, duration);
    }

    /**
     * 设置推流暂停时的行为
     *
     * @param pauseFlag
     */
    public void setPauseFlag(final int pauseFlag) {
        txLivePushConfig.setPauseFlag(pauseFlag);
    }

    /**
     * 配置推流视频分辨率
     *
     * @param resolution
     */
    public void setVideoResolution(final int resolution) {
        txLivePushConfig.setVideoResolution(resolution);
    }

    /**
     * 设置推流视频帧率
     *
     * @param fps
     */
    public void setVideoFPS(final int fps) {
        txLivePushConfig.setVideoFPS(fps);
    }

    /**
     * 设置推流 GOP
     *
     * @param gop
     */
    public void setVideoEncodeGop(final int gop) {
        txLivePushConfig.setVideoEncodeGop(gop);
    }

    /**
     * 设置视频推流码率
     *
     * @param bitrate
     */
    public void setVideoBitrate(final int bitrate) {
        // The target bitrate. The max and min setters below bound the adaptive range when
        // setAutoAdjustBitrate is enabled, for example 800 to 1200 with the defaults above.
        txLivePushConfig.setVideoBitrate(bitrate);
    }

    /**
     * 设置自适应最大码率
     *
     * @param bitrate
     */
    public void setMaxVideoBitrate(final int bitrate) {
        txLivePushConfig.setMaxVideoBitrate(bitrate);
    }

    /**
     * 设置自适应最小码率
     *
     * @param bitrate
     */
    public void setMinVideoBitrate(final int bitrate) {
        txLivePushConfig.setMinVideoBitrate(bitrate);
    }

    /**
     * 设置是否开启码流自适应
     *
     * @param enable
     */
    public void setAutoAdjustBitrate(final boolean enable) {
        // Only toggles adaptation; the bounds come from setMaxVideoBitrate and setMinVideoBitrate,
        // and the policy comes from setAutoAdjustStrategy.
        txLivePushConfig.setAutoAdjustBitrate(enable);
    }

    /**
     * 设置画质自适应策略
     *
     * @param strategy
     */
    public void setAutoAdjustStrategy(final int strategy) {
        txLivePushConfig.setAutoAdjustStrategy(strategy);
    }

    /**
     * 设置音频采样率
     *
     * @param sampleRate
     */
    public void setAudioSampleRate(final int sampleRate) {
        txLivePushConfig.setAudioSampleRate(sampleRate);
    }

    /**
     * 设置音频声道
     *
     * @param channels
     */
    public void setAudioChannels(final int channels) {
        txLivePushConfig.setAudioChannels(channels);
    }

    /**
     * 设置是否推纯音频
     *
     * @param enable
     */
    public void enablePureAudioPush(final boolean enable) {
        // Forwarded as-is; enabling pure audio here clears none of the video settings already
        // written.
        txLivePushConfig.enablePureAudioPush(enable);
    }

    /**
     * 设置录屏时是否自动旋转
     *
     * @param enable
     */
    public void enableScreenCaptureAutoRotate(final boolean enable) {
        txLivePushConfig.enableScreenCaptureAutoRotate(enable);
    }

    /**
     * 开启高分辨率采集模式
     *
     * @param enable
     */
    public void enableHighResolutionCaptureMode(final boolean enable) {
        txLivePushConfig.enableHighResolutionCaptureMode(enable);
    }

    /**
     * 设置视频是否 x 轴镜像
     *
     * @param enable
     */
    public void setVideoEncoderXMirror(final boolean enable) {
        txLivePushConfig.setVideoEncoderXMirror(enable);
    }

    /**
     * 设置重连次数
     * @param count
     */
    public void setConnectRetryCount(int count){
        txLivePushConfig.setConnectRetryCount(count);
    }

    /**
     * 设置重连间隔
     * @param interval
     */
    public void setConnectRetryInterval(int interval){
        txLivePushConfig.setConnectRetryInterval(interval);
    }

    /**
     * 调整音视频模式
     *
     * @param mode
     */
    public void setCustomModeType(int mode) {
        // The mode value is the SDK's and is not checked here.
        txLivePushConfig.setCustomModeType(mode);
    }

    /**
     * 设置是否开启回声消除
     * @param enable
     */
    public void enableAEC(boolean enable) {
        txLivePushConfig.enableAEC(enable);
    }

    /**
     * 设置是否开启自动增益
     * @param enable
     */
    public void enableAGC(boolean enable) {
        txLivePushConfig.enableAGC(enable);
    }

    /**
     * 设置是否开启噪声抑制
     * @param enable
     */
    public void enableANS(boolean enable) {
        txLivePushConfig.enableANS(enable);
    }

    /**
     * 设置音量类型
     * @param volumeType
     */
    public void setVolumeType(int volumeType) {
        txLivePushConfig.setVolumeType(volumeType);
    }

    /**
     * 设置硬件加速
     * @param accelerationType
     */
    public void setHardwareAcceleration(int accelerationType) {
        // The acceleration type is passed through unchecked; valid values are those the SDK
        // defines.
        txLivePushConfig.setHardwareAcceleration(accelerationType);
    }

    /**
     * 设置是否开启主流硬编
     * @param enable 是否开启
     */
    public void enableVideoHardEncoderMainProfile(boolean enable) {
        txLivePushConfig.enableVideoHardEncoderMainProfile(enable);
    }



}
