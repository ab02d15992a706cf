/*
 * Every listener method gets the player that raised the event, so one listener object can serve
 * several players. onError and onInfo return a boolean, which AndroidMediaPlayer hands back to the
 * platform.
 */
package com.dianping.videoview.player;

import android.view.Surface;

import java.io.IOException;

/**
 * The player that DPVideoPlayer drives: the platform player's lifecycle (setDataSource, prepareAsync,
 * start, pause, seekTo, stop, reset, release) with listeners that are handed the player itself.
 */
public interface IMediaPlayer {

    /**
     * Must come before prepareAsync() in the platform player's lifecycle.
     */
    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setSurface(Surface surface);

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Returns at once, and readiness is reported later through OnPreparedListener.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    /**
     * Position in milliseconds, a long even though AndroidMediaPlayer narrows it to int.
     */
    void seekTo(long msec) throws IllegalStateException;

    boolean isPlaying();

    /**
     * Milliseconds, like seekTo. AndroidMediaPlayer answers 0 when the platform refuses.
     */
    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setLooping(boolean looping);

    void setVolume(float leftVolume, float rightVolume);

    void reset();

    /**
     * Ends the player, and AndroidMediaPlayer also drops every listener here.
     */
    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * Width and height come first, then sar_num and sar_den as given by the player.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
