/*
 * Declares the playback contract shared by MCAudioPlayer and MCAudioPlayerWrapper: one data
 * source, prepare, start, pause, seek, loop, volume, speed, timing queries and a single event
 * listener.
 */
package com.meituan.doraemon.sdk.media.audioplayer;

import com.meituan.doraemon.media.audioplayer.IMCAudioPlayerEventListener;

import android.support.annotation.FloatRange;

public interface IMCAudioPlayerController {
    void setMixWithOther(boolean mixWithOther);

    void setDataSource(MCAudioPlayerParam playerParam);

    MCAudioPlayerParam getDataSource();

    void prepare();

    void start();

    void pause();

    void seekTo(int msec);

    void seekTo(float ratio);

    boolean isPlaying();

    void setVolume(float leftVolume, float rightVolume);

    void reset();

    void release();

    void setLooping(boolean isLooping);

    int getDuration();

    int getCurrentPosition();

    /**
     * The 0 to 6 range is only an annotation for lint and is not checked at runtime.
     */
    void setPlaySpeed(@FloatRange(from = 0f, to = 6f) float speed);

    void setPlayEventListener(IMCAudioPlayerEventListener listener);

    IMCAudioPlayerEventListener getPlayEventListener();
}
