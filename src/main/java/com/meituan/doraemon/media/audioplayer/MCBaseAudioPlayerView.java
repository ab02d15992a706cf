/*
 * Abstract FrameLayout base for audio player views. It keeps the MCAudioPlayer given at
 * construction, which subclasses reach through the protected field and other code through
 * getAudioPlayer.
 */
package com.meituan.doraemon.media.audioplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public abstract class MCBaseAudioPlayerView extends FrameLayout {

    @NonNull
    protected MCAudioPlayer audioPlayer;

    public MCBaseAudioPlayerView(@NonNull Context context, @NonNull MCAudioPlayer audioPlayer) {
        super(context);
        this.audioPlayer = audioPlayer;
    }

    public MCAudioPlayer getAudioPlayer() {
        return audioPlayer;
    }
}
