/*
 * Wraps one TXLivePlayer built from the given Context and forwards each call to it unchanged,
 * returning the player's own result codes and flags. Configuration, listener and render view are
 * attached through their setters, while startPlay, pause, resume and stopPlay drive playback. The
 * controller itself enforces no order between these calls and keeps no playback state.
 */
package com.dianping.live.live.mrn;

import android.content.Context;

import com.tencent.rtmp.TXLivePlayer;

public class LivePlayerController {
    static {
        com.meituan.android.paladin.b.a("5872a93426568c187455c3f09a87de1f");
    }

    private TXLivePlayer player;
    private int       state = 0;
    private PlayConfig playConfig;

    public LivePlayerController(Context context){
        player = new TXLivePlayer(context);
    }

    public void setConfig(PlayConfig playConfig){
        this.playConfig = playConfig;
        // The field is assigned before getConfig is called, so a null playConfig is stored and
        // then throws NullPointerException here.
        player.setConfig(this.playConfig.getConfig());
    }

    public void setPlayListener(PlayListener playerListener){
        player.setPlayListener(playerListener);
    }

    public void setPlayerView(MLivePlayerView playerView){
        player.setPlayerView(playerView);
    }

    /**
     * The url and type are forwarded unchanged and the TXLivePlayer return code is passed back as
     * is.
     */
    public int startPlay(String playUrl, int playType) {
        return player.startPlay(playUrl, playType);
    }

    public int stopPlay(boolean isNeedClearLastImg) {
        return player.stopPlay(isNeedClearLastImg);
    }

    public boolean isPlaying(){
        return player.isPlaying();
    }

    /*
      设置播放暂停
     */
    public void pause(){
        player.pause();
    }

    /*
      设置播放恢复
     */
    public void resume(){
        player.resume();
    }

    /**
     * 设置画面渲染模式
     *
     * @param mode 画面渲染模式
     */
    public void setRenderMode(int mode) {
        player.setRenderMode(mode);
    }

    /**
     * 设置画面渲染旋转角度
     *
     * @param rotation 旋转角度
     */
    public void setRenderRotation(int rotation) {
        player.setRenderRotation(rotation);
    }

    /**
     * 设置静音
     *
     * @param mute  true 为静音， false 为取消静音
     */
    public void setMute(boolean mute) {
        player.setMute(mute);
    }

    /**
     * 停止录制
     */
    public int stopRecord() {
        return player.stopRecord();
    }

}
