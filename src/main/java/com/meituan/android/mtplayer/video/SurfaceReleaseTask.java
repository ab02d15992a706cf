/*
 * Empties the pool. It cancels queued ReleaseTask runs, then, under poolLock, clears each idle
 * player's surface and releases it, leaving the idle list empty.
 */
package com.meituan.android.mtplayer.video;

import android.view.Surface;

import com.meituan.android.mtplayer.video.player.PlayerCallbacks;

class SurfaceReleaseTask implements Runnable {


    PlayerPool pool;

    @Override
    public void run() {
        pool.looperRunnable.handler.removeCallbacks(pool.releaseTask);
        synchronized (pool.poolLock) {
            while (!pool.idlePlayers.isEmpty()) {
                PlayerCallbacks player = pool.idlePlayers.remove();
                if (player != null) {
                    player.setSurface((Surface) null);
                    player.release();
                }
            }
        }
    }
}
