/*
 * Base for views tied to one audio player: a FrameLayout that keeps the player passed at
 * construction for subclasses and getAudioPlayer. The player type comes from the api package, not
 * this one.
 */
package com.meituan.doraemon.sdk.media.audioplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.meituan.doraemon.api.media.audioplayer.MCAudioPlayer;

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
