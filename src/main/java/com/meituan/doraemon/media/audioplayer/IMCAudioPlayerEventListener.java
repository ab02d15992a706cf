/*
 * Callbacks for audio playback state and progress, with one int constant per state.
 * MCAudioPlayerWrapper matches each status it receives from the underlying player against these
 * constants and calls the matching method. These values must therefore stay equal to the player's
 * status codes.
 */
package com.meituan.doraemon.media.audioplayer;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMCAudioPlayerEventListener {
    /**
     * 错误
     */
    int STATE_ERROR = -1;
    /**
     * 播放器空闲状态
     */
    int STATE_IDLE = 0;
    /**
     * 加载状态
     */
    int STATE_PREPARING = 1;
    /**
     * 播放器准备状态
     */
    int STATE_PREPARED = 2;
    /**
     * 播放状态
     */
    int STATE_PLAYING = 3;
    /**
     * 暂停状态
     */
    int STATE_PAUSED = 4;
    /**
     * 缓冲播放状态
     */
    int STATE_BUFFERING_PLAYING = 5;
    /**
     * 缓冲暂停状态
     */
    int STATE_BUFFERING_PAUSED = 6;
    /**
     * 播放完成
     */
    int STATE_PLAYBACK_COMPLETED = 7;

    /**
     * 音频播放的失败
     * @param errorCode 错误码
     * @param errorMsg  错误描述信息
     */
    void onPlayError(int errorCode, String errorMsg);

    /**
     * 播放器空闲状态
     */
    void onPlayIdle();

    /**
     * 播放器的加载状态
     */
    void onPlayPreparing();

    /**
     * 播放器的准备状态
     */
    void onPlayPrepared();

    /**
     * 播放中状态
     */
    void onPlayPlaying();

    /**
     * 暂停状态
     */
    void onPlayPaused();

    /**
     * 缓冲的时候-播放中的情形
     */
    void onPlayBufferingWhenPlaying();

    /**
     * 缓冲的时候--暂停中的情形
     */
    void onPlayBufferingWhenPaused();

    /**
     * 播放结束
     */
    void onPlayCompleted();

    /**
     * 播放当前时间的变化
     * @param currentTime 当前播放的时长
     * @param totalDuration 总时长
     */
    void onPlayProgressChange(int currentTime, int totalDuration);

    /**
     * Source retention means the annotation serves only compile-time and lint checks of int state
     * values and is gone at run time. It lists every STATE_ constant, from -1 to 7.
     */
    @IntDef({STATE_ERROR, STATE_IDLE, STATE_PREPARING, STATE_PREPARED, STATE_PLAYING,
            STATE_PAUSED, STATE_BUFFERING_PLAYING, STATE_BUFFERING_PAUSED, STATE_PLAYBACK_COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayState {

    }

}
