/*
 * Combines MediaPlayer's prepared, completion and error callbacks so that one object can be
 * registered for all three.
 */
package com.sankuai.xm.pub;

import android.media.MediaPlayer;

public interface IAudioPlayListener extends MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * 音频播放完成回调
     */
    @Override
    public void onCompletion(MediaPlayer player);

    /**
     * 错误回调
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra);

    /**
     * 音频播放准备就绪回调
     */
    @Override
    public void onPrepared(MediaPlayer mp);
}
