package com.meituan.android.mtplayer.video;

import android.content.Context;

import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;

/**
 * Stand-in for the maker's media player SDK's base player under the short name its Doraemon
 * callers use: each short member hands on to the tree's readable player, {@link BaseVideoPlayer}.
 */
public class g extends BaseVideoPlayer {

    public g(Context context) {
        super(context);
    }

    /** Sets the state callback. */
    public void a(IPlayerStateCallback callback) {
        setPlayerStateCallback(callback);
    }

    /** Sets what to play; the player goes back to idle. */
    public void a(AudioPlayerParam param) {
        setDataSource(param);
    }

    /** Prepares the source (asynchronously). */
    public void l() {
        prepare();
    }

    /** Starts or resumes. */
    public void k() {
        start();
    }

    /** Pauses. */
    public void j() {
        pause();
    }

    /** Seeks to a position in milliseconds. */
    public void a(int msec) {
        seekTo(msec);
    }

    /** Seeks to a position in seconds. */
    public void b(float seconds) {
        seekTo((int) (seconds * 1000));
    }

    /** Whether it is playing. */
    public boolean i() {
        return isPlaying();
    }

    /** Sets the volume of each channel (0 to 1). */
    public void a(float leftVolume, float rightVolume) {
        setVolume(leftVolume, rightVolume);
    }

    /** Stops and goes back to idle; the source stays. */
    public void h() {
        reset();
    }

    /** Frees the player. */
    public void g() {
        release();
    }

    /** Sets looping. */
    public void a(boolean looping) {
        setLooping(looping);
    }

    /** The duration in milliseconds, 0 before the source is ready. */
    public int f() {
        return getDuration();
    }

    /** The position in milliseconds. */
    public int e() {
        return getCurrentPosition();
    }

    /** Sets the playback speed. */
    public void a(float speed) {
        setSpeed(speed);
    }
}
