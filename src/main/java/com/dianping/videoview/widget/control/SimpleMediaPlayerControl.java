/*
 * Adds overloads that take a countTime flag or delay, a pause with a release flag, and a way to
 * query and enable fullscreen.
 */
package com.dianping.videoview.widget.control;

public interface SimpleMediaPlayerControl extends MediaPlayerControl {
    void start(boolean countTime);

    void start(boolean countTime, int countTimeDelay);

    void pause(boolean release);

    void seekTo(int msec, boolean countTime);

    void setMute(boolean muted, boolean countTime);

    boolean isFullscreen();

    void setFullscreenEnabled(boolean enabled);
}
