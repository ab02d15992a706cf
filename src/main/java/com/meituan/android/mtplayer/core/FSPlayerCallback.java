package com.meituan.android.mtplayer.core;

/** What the player tells its video view as the video goes. */
public interface FSPlayerCallback {
    boolean onError(int what, int extra);

    void onPrepared();

    void onCompletion();

    void onSeekComplete();

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    boolean onInfo(int what, int extra);
}
