package com.meituan.android.mtplayer.audio.audioplayercallback;

import android.support.v4.util.Pools;

/**
 * A play position the audio service posts (milliseconds into a duration); taken from a small
 * pool by obtain and given back by recycle once posted.
 */
public final class PlayProgressMessage {
    private static final Pools.SynchronizedPool<PlayProgressMessage> POOL = new Pools.SynchronizedPool<>(4);

    public int currentPosition;
    public int duration;

    private PlayProgressMessage() {
    }

    public static PlayProgressMessage obtain(int currentPosition, int duration) {
        PlayProgressMessage msg = POOL.acquire();
        if (msg == null) {
            msg = new PlayProgressMessage();
        }
        msg.currentPosition = currentPosition;
        msg.duration = duration;
        return msg;
    }

    public static void recycle(PlayProgressMessage msg) {
        if (msg != null) {
            POOL.release(msg);
        }
    }
}
