package com.meituan.android.mtplayer.video.player;

/** How much of a streamed source the player has buffered, in percent. */
public interface BufferingUpdateListener {
    void onBufferingUpdate(PlayerCallbacks player, int percent);
}
