package com.meituan.android.mtplayer.core;

/** What a video view tells its controllers (a control panel, the page) as the video goes. */
public interface PlayerControllerCallback {
    void onPreparing();

    void onPrepared();

    void onPlayStart();

    void onPlayStateChanged(boolean playing);

    void onCompletion();

    void onProgressUpdate(int position, int duration);

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    /** @return true when handled: later controllers are not told */
    boolean onError(int what, int extra);
}
