package com.meituan.android.mtplayer.video.player;

/** The video's size (and its sample aspect ratio, sarNum:sarDen) is known or changed. */
public interface OnVideoSizeListener {
    void onVideoSizeChanged(PlayerCallbacks player, int width, int height, int sarNum, int sarDen);
}
