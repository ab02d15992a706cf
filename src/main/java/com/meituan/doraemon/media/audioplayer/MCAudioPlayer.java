/*
 * Public final audio player that owns one MCAudioPlayerWrapper and forwards every controller call
 * to it, returning the wrapper's results as they are. State callbacks, caching and seek conversion
 * all live in the wrapper; this class only exposes them through IMCAudioPlayerController.
 */
package com.meituan.doraemon.media.audioplayer;

import android.content.Context;

import com.meituan.android.paladin.b;

public final class MCAudioPlayer implements IMCAudioPlayerController {
    static {
        b.a("e87ae98a3bee65d50283abbac4835b31");
    }
    /**
     * Created once per player and never replaced, so calls on the same MCAudioPlayer always reach
     * the same underlying player.
     */
    private MCAudioPlayerWrapper wrapper;

    /**
     * The wrapper builds its AudioFocusPlayer from this context and registers its state callback
     * right away.
     */
    public MCAudioPlayer(Context context) {
        this.wrapper = new MCAudioPlayerWrapper(context);
    }

    @Override
    public void setMixWithOther(boolean mixWithOther) {
        // The wrapper only records this flag in a volatile field.
        wrapper.setMixWithOther(mixWithOther);
    }

    @Override
    public void release() {
        wrapper.release();
    }

    @Override
    public void setLooping(boolean looping) {
        wrapper.setLooping(looping);
    }

    @Override
    public void setDataSource(MCAudioPlayerParam audioPlayerParam) {
        wrapper.setDataSource(audioPlayerParam);
    }

    @Override
    public MCAudioPlayerParam getDataSource() {
        return wrapper.getDataSource();
    }

    @Override
    public void prepare() {
        wrapper.prepare();
    }

    @Override
    public void start() {
        wrapper.start();
    }


    @Override
    public void pause() {
        wrapper.pause();
    }


    @Override
    public void seekTo(int position) {
        wrapper.seekTo(position);
    }

    @Override
    public void seekTo(float position) {
        // The wrapper multiplies this value by 1000 and truncates, so 2.5f seeks to 2500, while
        // the int overload passes its value straight through.
        wrapper.seekTo(position);
    }


    @Override
    public boolean isPlaying() {
        return wrapper.isPlaying();
    }


    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        wrapper.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void reset() {
        wrapper.reset();
    }

    @Override
    public int getDuration() {
        return wrapper.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return wrapper.getCurrentPosition();
    }

    @Override
    public void setPlaySpeed(float playSpeed) {
        wrapper.setPlaySpeed(playSpeed);
    }

    @Override
    public void setPlayEventListener(IMCAudioPlayerEventListener playEventListener) {
        // Can be set before or after setDataSource; the wrapper reads the listener on each state
        // change, and a null listener drops events.
        wrapper.setPlayEventListener(playEventListener);
    }

    @Override
    public IMCAudioPlayerEventListener getPlayEventListener() {
        return wrapper.getPlayEventListener();
    }
}
