/*
 * Combines MediaPlayer's prepared, completion and error callbacks into one type, so a single
 * object can be registered for all three.
 */
package com.sankuai.xm.ui.adapter;

import android.media.MediaPlayer;

public interface UIAudioPlayListener extends MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
    @Override
    void onPrepared(MediaPlayer mediaPlayer);

    @Override
    void onCompletion(MediaPlayer mediaPlayer);

    @Override
    boolean onError(MediaPlayer player, int arg1, int arg2);

}
