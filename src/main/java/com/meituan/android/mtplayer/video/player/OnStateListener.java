package com.meituan.android.mtplayer.video.player;

/** A seek the player was asked for has completed. */
public interface OnStateListener {
    void onSeekComplete(PlayerCallbacks player);
}
