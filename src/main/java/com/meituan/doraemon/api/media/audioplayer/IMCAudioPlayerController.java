/*
 * Declares the audio playback operations shared by the player facade and its wrapper: setting a
 * data source, prepare and start, transport and volume control, playback queries, and registering
 * an event listener.
 */
package com.meituan.doraemon.api.media.audioplayer;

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

    void seekTo(float msec);

    boolean isPlaying();

    void setVolume(float leftVolume, float rightVolume);

    void reset();

    void release();

    void setLooping(boolean looping);

    int getDuration();

    int getCurrentPosition();

    /**
     * The annotation documents an accepted speed range of 0.0 to 6.0 inclusive for tooling; it is
     * not checked at runtime.
     */
    void setPlaySpeed(@FloatRange(from = 0.0, to = 6.0) float speed);

    void setPlayEventListener(IMCAudioPlayerEventListener listener);

    IMCAudioPlayerEventListener getPlayEventListener();

    int getCurrentPlayState();
}
