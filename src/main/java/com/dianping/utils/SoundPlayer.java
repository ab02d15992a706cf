/*
 * Plays a sound resource a set number of times through one static MediaPlayer shared by the
 * singleton; starting a new sound releases any previous player first.
 */
package com.dianping.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    static {
        com.meituan.android.paladin.b.a("7a380e4cbdf64e8c971c9eb7f3912751");
    }

    private static SoundPlayer instance;
    private static MediaPlayer player;
    private static int repeatCount = 2;  //默认播放2次

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    protected SoundPlayer() {

    }

    public void play(Context context, int soundRes) {
        playRepeated(context, soundRes, repeatCount);
    }

    public void playRepeated(Context context, int soundRes, final int times) {
        if (player != null) {
            player.release();
        }

        // create can return null, in which case nothing plays.
        player = MediaPlayer.create(context, soundRes);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // The count includes the initial start. With times 2, the first completion
                // restarts once and the second releases the player; times of 1 or less plays once.
                int playCount = 1;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCount < times) {
                        player.start();
                        playCount++;
                    } else {
                        player.release();
                        player = null;
                    }
                }
            });
            player.start();
        }
    }

    public void stop() {
        // Stops without releasing; the player stays until the next play call replaces it.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }
}
