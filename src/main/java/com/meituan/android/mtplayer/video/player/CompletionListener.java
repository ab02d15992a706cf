package com.meituan.android.mtplayer.video.player;

/** The player played its source to the end. */
public interface CompletionListener {
    void onCompletion(PlayerCallbacks player);
}
