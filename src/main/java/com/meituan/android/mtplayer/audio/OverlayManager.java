package com.meituan.android.mtplayer.audio;

import com.meituan.android.mtplayer.audio.audioplayercallback.PlayProgressMessage;
import com.meituan.android.mtplayer.audio.audioplayercallback.PlayStateMessage;
import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the audio service's play state and progress messages to the listeners of this process,
 * within the post call (the service recycles each message right after).
 */
public final class OverlayManager {
    private static final OverlayManager INSTANCE = new OverlayManager();

    private final CopyOnWriteArrayList<IPlayerStateCallback> listeners = new CopyOnWriteArrayList<>();

    public static OverlayManager getInstance() {
        return INSTANCE;
    }

    public void addListener(IPlayerStateCallback listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(IPlayerStateCallback listener) {
        listeners.remove(listener);
    }

    public void postState(PlayStateMessage msg) {
        for (IPlayerStateCallback listener : listeners) {
            listener.onPlayStateChanged(msg.state);
        }
    }

    public void postProgress(PlayProgressMessage msg) {
        for (IPlayerStateCallback listener : listeners) {
            listener.onPlayProgressChange(msg.currentPosition, msg.duration, 0);
        }
    }
}
