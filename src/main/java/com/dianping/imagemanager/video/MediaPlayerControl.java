/*
 * Defines the playback commands and queries a video player offers: start, pause, seek and mute,
 * plus reading duration, position, buffering percentage and mute state.
 */
package com.dianping.imagemanager.video;

public interface MediaPlayerControl {

    /**
     * 开始播放
     */
    void start();


    /**
     * 暂停播放
     */
    void pause();

    /**
     * 获取视频总时长
     */
    int getDuration();


    /**
     * 获取当前播放位置
     */
    int getCurrentPosition();


    /**
     * 移动到某一个位置
     */
    void seekTo(int pos);

    /**
     * 当前是否正在播放
     */
    boolean isPlaying();

    /**
     * 正在缓冲的百分比
     */
    int getBufferPercentage();


    /**
     * 设置是否静音
     */
    void setMute(boolean mute);


    /**
     * 查询静音状态
     *
     * @return 是否静音
     */
    boolean isMute();
}
