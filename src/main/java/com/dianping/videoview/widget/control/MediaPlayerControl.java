/*
 * Defines the basic playback operations: start, pause, seeking, position, duration, buffer
 * percentage, playing state and mute.
 */
package com.dianping.videoview.widget.control;

public interface MediaPlayerControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean isMute();

    void setMute(boolean muted);
}
