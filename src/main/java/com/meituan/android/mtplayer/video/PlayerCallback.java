/*
 * A package-private interface with two hooks: one receives a PlayerCallbacks object, the other
 * signals a reset.
 */
package com.meituan.android.mtplayer.video;

import com.meituan.android.mtplayer.video.player.PlayerCallbacks;

interface PlayerCallback {

    void onPlayerAttached(PlayerCallbacks playerCallbacks);

    void onReset();
}
