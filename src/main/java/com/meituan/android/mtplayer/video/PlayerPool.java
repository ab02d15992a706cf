/*
 * Keeps a pool of reusable players. obtainPlayer hands out an idle player or builds a new one from
 * the factory. releasePlayer strips the player's listeners, queues it, and posts ReleaseTask to a
 * background looper thread, which resets each queued player and moves it into the idle list. Two
 * locks keep the release queue and the idle list apart, so a reset runs without holding either
 * lock.
 */
package com.meituan.android.mtplayer.video;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.mtplayer.video.player.PlayerCallbacks;
import com.meituan.android.mtplayer.video.player.PlayerFactory;
import com.sankuai.android.jarvis.Jarvis;

import java.util.LinkedList;

/**
 * 维护Player池, 释放的Player在后台线程reset后放回池中复用
 */
public final class PlayerPool {


    static {
        com.meituan.android.paladin.b.a("76acf9373b5bf51b3f19508adc57a4c4");
    }



    /**
     * Guards idlePlayers, and is package-private so SurfaceReleaseTask can empty the idle list
     * under the same lock.
     */
    final Object poolLock = new Object();
    private final Object queueLock = new Object();
    LooperRunnable looperRunnable;
    private Thread resetThread;
    private LinkedList<PlayerCallbacks> releaseQueue;
    LinkedList<PlayerCallbacks> idlePlayers;
    ReleaseTask releaseTask;

    public PlayerPool() {
        looperRunnable = new LooperRunnable();
        resetThread = Jarvis.a("mtplayer_video-resetPlayer", looperRunnable);
        releaseQueue = new LinkedList<>();
        idlePlayers = new LinkedList<>();
        releaseTask = new ReleaseTask();

        resetThread.start();
    }


    /**
     * The type is only used when no idle player is left. The factory call runs outside poolLock,
     * so a slow create does not block the reset thread.
     */
    PlayerCallbacks obtainPlayer(PlayerType type) {
        PlayerCallbacks player = null;
        synchronized (poolLock) {
            if (!idlePlayers.isEmpty()) {
                player = idlePlayers.remove();
            }
        }
        if (player == null) {
            player = PlayerFactory.create(type);
        }
        return player;
    }

    void releasePlayer(PlayerCallbacks player) {
        // Listeners are cleared first, so events from the previous owner are not delivered while
        // the player waits or after it is handed out again.
        clearListeners(player);
        synchronized (queueLock) {
            releaseQueue.add(player);
        }
        // If the reset thread has not yet created its handler, the task is posted once it has.
        looperRunnable.postTask(releaseTask);
    }


    /**
     * A null player is not touched here, but releasePlayer still queues it. ReleaseTask then
     * removes the null and skips it.
     */
    private void clearListeners(PlayerCallbacks player) {
        if (player == null) {
            return;
        }
        player.setOnPreparedListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnInfoListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnSeekCompleteListener(null);
    }

    class ReleaseTask implements Runnable {
        private ReleaseTask() {
        }

        @Override
        public void run() {
            // Drops other queued copies of this task, since one run empties the whole queue.
            looperRunnable.handler.removeCallbacks(this);
            // Players queued while this loop runs are handled in the same run.
            while (!releaseQueue.isEmpty()) {
                PlayerCallbacks player = null;
                synchronized (queueLock) {
                    if (!releaseQueue.isEmpty()) {
                        player = releaseQueue.remove();
                    }
                }
                if (player != null) {
                    // The reset runs on the reset thread with no lock held, so obtainPlayer and
                    // releasePlayer are not blocked by it.
                    player.reset();
                    synchronized (poolLock) {
                        idlePlayers.add(player);
                    }
                }
            }
        }
    }


    /**
     * Runs a Looper on the reset thread and exposes its Handler. It holds one task posted before
     * the handler exists.
     */
    static class LooperRunnable implements Runnable {
        Handler handler;
        private Runnable pendingTask;

        private LooperRunnable() {
        }

        @Override
        public void run() {
            Looper.prepare(); // 在子线程中,必须调用Looper.prepare();
            // Shares a monitor with postTask, so an early task is either stored in pendingTask and
            // posted here, or posted directly by postTask. It is never dropped.
            synchronized (this) {
                handler = new Handler(Looper.myLooper()); // 获取默认的Looper对象
                if (pendingTask != null) {
                    handler.post(pendingTask);
                    pendingTask = null;
                }
            }
            Looper.loop();
        }

        /**
         * removeCallbacks before post keeps at most one copy waiting. For example, three quick
         * releases leave a single ReleaseTask queued.
         */
        private synchronized void postTask(Runnable task) {
            if (handler != null) {
                handler.removeCallbacks(task);
                handler.post(task);
            } else {
                pendingTask = task;
            }
        }
    }
}
