package com.meituan.android.mtplayer.video.callback;

/**
 * The control side of a video player that the player hands its cover (PlayerCoverCallback); the
 * covers in the tree keep it and call nothing on it.
 */
public interface PlayerController {
}
