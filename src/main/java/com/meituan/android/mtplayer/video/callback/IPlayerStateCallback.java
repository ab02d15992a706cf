package com.meituan.android.mtplayer.video.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Receives playback progress and play state changes from the player.
 */
public interface IPlayerStateCallback {
    /**
     * 播放进度已改变
     *
     * @param currentPosition 当前的播放位移
     * @param duration        播放的总时长
     * @param bufferedPercent 已缓存的百分比
     */
    void onPlayProgressChange(int currentPosition, int duration, int bufferedPercent);

    /**
     * 播放状态已改变
     *
     * @param playState 播放状态
     */
    void onPlayStateChanged(@PlayState int playState);

    /**
     * Source retention only: used for compile-time checks and absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayState {
    }
}
