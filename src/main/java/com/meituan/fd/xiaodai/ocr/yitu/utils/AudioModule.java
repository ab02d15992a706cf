package com.meituan.fd.xiaodai.ocr.yitu.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Speaks the face check's hints: each hint is a raw sound of the app named after it. Sound can be
 * turned off (and on again); a hint with no sound is skipped.
 */
public class AudioModule {
    private MediaPlayer player;
    private boolean enabled = true;

    public void playAudio(Context context, String name) {
        if (!enabled || context == null) {
            return;
        }
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            return;
        }
        release();
        player = MediaPlayer.create(context, id);
        if (player != null) {
            player.start();
        }
    }

    /** Whether sound is on. */
    public boolean getFlag() {
        return enabled;
    }

    public void enable(boolean on) {
        enabled = on;
        if (!on) {
            release();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
