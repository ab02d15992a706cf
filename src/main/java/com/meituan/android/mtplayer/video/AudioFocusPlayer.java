/*
 * A video player that holds full audio focus between onStart and onStop, using the helper's
 * listener path with one listener per player. The listener holds the player through a weak
 * reference, so focus callbacks do not keep the player reachable. When focus is lost while the
 * player is playing, it pauses. After a transient loss, it calls refresh once focus is regained.
 */
package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;

import java.lang.ref.WeakReference;

public final class AudioFocusPlayer extends BaseVideoPlayer {

    private FocusChangeListener focusListener = new FocusChangeListener(this);

    static {
        Paladin.record("56f4de5496ef093de806cb1bdc23c896");
    }

    public AudioFocusPlayer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        AudioFocusHelper.getInstance().requestFocusWithListener(context, focusListener);
    }

    @Override
    protected void onStop() {
        AudioFocusHelper.getInstance().abandonFocusWithListener(focusListener);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Both a size change and a reset are handled by calling refresh.
        refresh();
    }

    @Override
    protected void onReset() {
        refresh();
    }

    @Override
    protected boolean needsAudioFocus() {
        return true;
    }

    private static class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        private final WeakReference<AudioFocusPlayer> playerRef;

        // 用于记录因AUDIOFOCUS_LOSS_TRANSIENT失去音频焦点而暂停解碼
        private boolean pausedByFocusLoss = false;

        private FocusChangeListener(AudioFocusPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            AudioFocusPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Only a pause caused by a transient loss leads to refresh. A gain after a
                    // permanent loss, or with no earlier pause, does nothing.
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        player.refresh();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player.isPlaying()) {
                        // LOSS_TRANSIENT sets the flag and calls pause(false). LOSS clears the
                        // flag and calls pause(true), so a later gain will not refresh. Other
                        // focus codes match no case and are ignored.
                        pausedByFocusLoss = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                        player.pause(!pausedByFocusLoss);
                    }
                    break;
            }
        }
    }
}
