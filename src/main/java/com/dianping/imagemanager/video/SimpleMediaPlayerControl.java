package com.dianping.imagemanager.video;

/**
 * The manual flag separates user actions from programmatic ones. The plain MediaPlayerControl
 * calls carry no such flag.
 */
public interface SimpleMediaPlayerControl extends MediaPlayerControl {

    /**
     * 开始播放
     * @param manual user手动start还是主动start
     */
    void start(boolean manual);

    /**
     * 开始播放
     * @param manual user手动start还是主动start
     * @param currentTime 开始播放的时间位置
     */
    void start(boolean manual, int currentTime);

    /**
     * 暂停播放
     * @param manual user手动pause还是主动pause
     */
    void pause(boolean manual);

    /**
     * 移动到某一个位置
     *
     * @param manual user手动seek还是主动seek
     */
    void seekTo(int pos, boolean manual);

    /**
     * 设置是否支持全屏切换
     */
    void setFullscreenEnabled(boolean enable);

    /**
     * 设置是否静音
     *
     * @param manual user手动setMute还是主动setMute
     */
    void setMute(boolean mute, boolean manual);

    /**
     * 现在是否是全屏状态
     */
    boolean isFullscreen();

}
