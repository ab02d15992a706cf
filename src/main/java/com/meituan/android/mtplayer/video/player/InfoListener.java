package com.meituan.android.mtplayer.video.player;

/** The player tells of an event (buffering, rendering start); true when it is handled. */
public interface InfoListener {
    boolean onInfo(PlayerCallbacks player, int what, int extra);
}
