package com.meituan.doraemon.api.media.audioplayer;

import com.meituan.doraemon.media.audioplayer.IMCAudioPlayerEventListener;

import android.content.Context;

import com.meituan.android.paladin.b;

/**
 * MCAudioPlayer用来播放音乐。
 * <br/><br/>
 * 使用流程为 setDataSource -&gt; prepare -&gt; start。
 */
public final class MCAudioPlayer implements IMCAudioPlayerController {

    /**
     * All state lives in the wrapper, so every getter here reports what the wrapper holds.
     */
    private MCAudioPlayerWrapper wrapper;

    static {
        b.a("c0ab5c7ee2ba29831e31f9b47e25cd81");
    }

    /**
     * Each instance builds its own wrapper, and with it its own underlying player. Sharing the
     * wrapper between instances would mix their listeners and states.
     */
    public MCAudioPlayer(Context context) {
        this.wrapper = new MCAudioPlayerWrapper(context);
    }

    /**
     * 音频播放时是否同时播放其他声音
     *
     * @param mixWithOther true 表示可以和其他声音同时播放
     */
    @Override
    public void setMixWithOther(boolean mixWithOther) {
        wrapper.setMixWithOther(mixWithOther);
    }

    /**
     * 设置音乐数据源。
     *
     * @param playerParam 数据源
     */
    @Override
    public void setDataSource(MCAudioPlayerParam playerParam) {
        wrapper.setDataSource(playerParam);
    }

    /**
     * Returns the param last given to setDataSource, or null before the first call.
     */
    @Override
    public MCAudioPlayerParam getDataSource() {
        return wrapper.getDataSource();
    }

    /**
     * 调用setDataSource方法后，需要调用该方法进行播放前的准备工作。
     * 准备完成后会通过IMCAudioPlayerEventListener#onPlayPrepared回调通知。
     */
    @Override
    public void prepare() {
        wrapper.prepare();
    }

    /**
     * 播放音乐。
     *
     * @see #prepare()
     */
    @Override
    public void start() {
        wrapper.start();
    }

    /**
     * 暂停播放音乐。
     */
    @Override
    public void pause() {
        wrapper.pause();
    }

    /**
     * 调节seek进度。
     *
     * @param msec 期望seek的毫秒数。
     * @see #start()
     */
    @Override
    public void seekTo(int msec) {
        wrapper.seekTo(msec);
    }

    /**
     * 调节seek进度。
     *
     * @param floatSec 期望seek的秒数。
     * @see #start()
     */
    @Override
    public void seekTo(float floatSec) {
        // Unlike seekTo(int), the argument is in seconds, e.g. 1.5 for one and a half seconds. No
        // conversion happens here; the wrapper routes it to a separate call.
        wrapper.seekTo(floatSec);
    }

    /**
     * 检查是否在播放中。
     *
     * @return 如果正在播放则返回true, 如果没有播放或暂停则返回false。
     */
    @Override
    public boolean isPlaying() {
        return wrapper.isPlaying();
    }

    /**
     * 设置左声道和右声道的音量大小
     *
     * @param leftVolume  左声道音量值, 范围0.0 ~ 1.0。
     * @param rightVolume 右声道音量值, 范围0.0 ~ 1.0。
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        wrapper.setVolume(leftVolume, rightVolume);
    }

    /**
     * 重置MCAudioPlayer对象。
     */
    @Override
    public void reset() {
        wrapper.reset();
    }

    /**
     * 释放掉MCAudioPlayer相关资源。
     */
    @Override
    public void release() {
        wrapper.release();
    }

    /**
     * 设置AudioPlayer对象是否循环播放。
     *
     * @param isLooping 设置为true表示循环播放。
     */
    @Override
    public void setLooping(boolean isLooping) {
        wrapper.setLooping(isLooping);
    }

    /**
     * 获取音频总时长
     *
     * @return ms为单位的时长
     */
    @Override
    public int getDuration() {
        return wrapper.getDuration();
    }

    /**
     * 获取音频当前播放位置。
     *
     * @return 当前播放位置， ms为单位
     */
    @Override
    public int getCurrentPosition() {
        return wrapper.getCurrentPosition();
    }

    /**
     * 设置音频播放速度
     */
    @Override
    public void setPlaySpeed(float speed) {
        wrapper.setPlaySpeed(speed);
    }

    /**
     * 设置播放回调通知。
     *
     * @param listener 播放事件回调。
     */
    @Override
    public void setPlayEventListener(IMCAudioPlayerEventListener listener) {
        // A listener must be set for getCurrentPlayState to follow the player, because state
        // changes are dropped while no listener is present.
        wrapper.setPlayEventListener(listener);
    }

    @Override
    public IMCAudioPlayerEventListener getPlayEventListener() {
        return wrapper.getPlayEventListener();
    }

    /**
     * 获取当前播放状态。
     *
     * @return 当前播放状态
     */
    @Override
    public int getCurrentPlayState() {
        // Returns the last state cached from player callbacks, starting at 0. It is not read from
        // the player.
        return wrapper.getCurrentPlayState();
    }
}
