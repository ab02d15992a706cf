/*
 * Merges MediaPlayer's prepared, completion and error callbacks into one type, so one object can
 * be registered for all three. onError returns true when the error was handled.
 */
package com.sankuai.xm.im;

import android.media.MediaPlayer;

public interface IAudioPlayListener extends MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    @Override
    void onCompletion(MediaPlayer mediaPlayer);

    @Override
    boolean onError(MediaPlayer mediaPlayer, int what, int extra);

    @Override
    void onPrepared(MediaPlayer mediaPlayer);
}
