package com.meituan.android.mtplayer.video.player;

/** The player failed; true when the error is handled. */
public interface ErrorListener2 {
    boolean onError(PlayerCallbacks player, int what, int extra);
}
