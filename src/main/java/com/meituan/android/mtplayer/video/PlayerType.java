package com.meituan.android.mtplayer.video;

/**
 * Which engine a pooled player plays on. The player factory makes every player on Android's own
 * MediaPlayer.
 */
public enum PlayerType {
    SYSTEM_MEDIA_PLAYER
}
