package com.meituan.android.mtplayer.audio.audioplayercallback;

import android.support.v4.util.Pools;

/**
 * A play state change the audio service posts; taken from a small pool by obtain and given back
 * by recycle once posted.
 */
public final class PlayStateMessage {
    private static final Pools.SynchronizedPool<PlayStateMessage> POOL = new Pools.SynchronizedPool<>(4);

    public int state;

    private PlayStateMessage() {
    }

    public static PlayStateMessage obtain(int state) {
        PlayStateMessage msg = POOL.acquire();
        if (msg == null) {
            msg = new PlayStateMessage();
        }
        msg.state = state;
        return msg;
    }

    public static void recycle(PlayStateMessage msg) {
        if (msg != null) {
            POOL.release(msg);
        }
    }
}
