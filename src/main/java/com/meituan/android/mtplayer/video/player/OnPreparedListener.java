package com.meituan.android.mtplayer.video.player;

/** The player has prepared its source and can start. */
public interface OnPreparedListener {
    void onPrepared(PlayerCallbacks player);
}
