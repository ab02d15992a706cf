package com.meituan.doraemon.media.audioplayer;

import android.support.annotation.FloatRange;

/**
 * Control surface shared by MCAudioPlayer and the wrapper it delegates to. State changes come back
 * only through the listener given to setPlayEventListener, which may be null. Play speed is
 * annotated to lie from 0.0 to 6.0. seekTo has int and float overloads that map to different
 * underlying calls.
 */
public interface IMCAudioPlayerController {

    /**
     * 销毁音频播放
     */
    void release();

    /**
     * 设置循环播放
     *
     * @param looping 是否循环播放
     */
    void setLooping(boolean looping);

    /**
     * 是否混音
     * @param mixWithOther 是否与其他App混音
     */
    void setMixWithOther(boolean mixWithOther);

    /**
     * 设置音频播放参数
     *
     * @param audioPlayerParam 音频播放参数
     */
    void setDataSource(MCAudioPlayerParam audioPlayerParam);

    /**
     * 获取播放器当前参数
     */
    MCAudioPlayerParam getDataSource();

    /**
     * 提前加载
     */
    void prepare();

    /**
     * 开始播放
     */
    void start();


    /**
     * 暂停音乐
     */
    void pause();


    /**
     * 从指定的位置播放
     * @param position 播放位置
     */
    void seekTo(int position);

    /**
     * 跳转播放位置
     * @param position 跳转的位置
     */
    void seekTo(float position);

    /**
     * 是否正在播放
     * @return 是否正在播放
     */
    boolean isPlaying();


    /**
     * 设置音频音量
     *
     * @param leftVolume 左声道音量
     * @param rightVolume 右声道音量
     */
    void setVolume(float leftVolume, float rightVolume);

    /**
     * 重置播放器
     */
    void reset();

    /**
     * 获取播放的时长
     *
     * @return 播放时长
     */
    int getDuration();

    /**
     * 获取当前播放的位置
     *
     * @return 当前播放的位置
     */
    int getCurrentPosition();

    /**
     * 播放的速度
     * @param playSpeed 播放的速度
     */
    void setPlaySpeed(@FloatRange(from = 0.0, to = 6.0) float playSpeed);

    /**
     * 由外部设置监听
     *
     * @param playEventListener 播放监听事件
     */
    void setPlayEventListener(IMCAudioPlayerEventListener playEventListener);

    /**
     * 获取播放监听
     *
     * @return 获取播放的事件监听
     */
    IMCAudioPlayerEventListener getPlayEventListener();
}
