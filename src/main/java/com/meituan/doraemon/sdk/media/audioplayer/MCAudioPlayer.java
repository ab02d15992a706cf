/*
 * Public audio player that forwards every controller call unchanged to one MCAudioPlayerWrapper
 * built in its constructor. The wrapper does the real work and holds all state: the data source,
 * the listener and the underlying player. When the class loads, a fixed string is passed to b.a.
 */
package com.meituan.doraemon.sdk.media.audioplayer;

import com.meituan.doraemon.media.audioplayer.IMCAudioPlayerEventListener;

import android.content.Context;

import com.meituan.android.paladin.b;

public final class MCAudioPlayer implements IMCAudioPlayerController {

    /**
     * Created once per instance and never reassigned in this class, so a listener or source set
     * through one method is seen by every later call.
     */
    private MCAudioPlayerWrapper wrapper;

    static {
        b.a("fb106d963f769df8fd8e4d002a4dd207");
    }

    public MCAudioPlayer(Context context) {
        wrapper = new MCAudioPlayerWrapper(context);
    }

    @Override
    public void setMixWithOther(boolean mixWithOther) {
        wrapper.setMixWithOther(mixWithOther);
    }

    @Override
    public void setDataSource(MCAudioPlayerParam playerParam) {
        wrapper.setDataSource(playerParam);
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
    public void seekTo(int msec) {
        wrapper.seekTo(msec);
    }

    @Override
    public void seekTo(float ratio) {
        // The ratio is turned into milliseconds inside the wrapper, against the duration known at
        // the time of the call.
        wrapper.seekTo(ratio);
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
        // Reset and release act on the wrapper's underlying player; this object keeps the same
        // wrapper, and no new one is built.
        wrapper.reset();
    }

    @Override
    public void release() {
        wrapper.release();
    }

    @Override
    public void setLooping(boolean isLooping) {
        wrapper.setLooping(isLooping);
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
    public void setPlaySpeed(float speed) {
        // No range check is made here; the value goes as given to the wrapper's setSpeed call.
        wrapper.setPlaySpeed(speed);
    }

    @Override
    public void setPlayEventListener(IMCAudioPlayerEventListener listener) {
        // Only one listener is held, so a second call replaces the first rather than adding to it.
        wrapper.setPlayEventListener(listener);
    }

    @Override
    public IMCAudioPlayerEventListener getPlayEventListener() {
        return wrapper.getPlayEventListener();
    }
}
