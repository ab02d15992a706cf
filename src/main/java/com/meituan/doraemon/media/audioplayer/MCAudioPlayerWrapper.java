/*
 * Adapts AudioFocusPlayer to IMCAudioPlayerController. Most calls pass straight to the player.
 * setDataSource converts an MCAudioPlayerParam into the library's AudioPlayerParam and adds a
 * cache config when caching is on, and seekTo(float) scales its argument. Status codes and
 * progress come back through one IPlayerStateCallback registered in the constructor. That callback
 * turns each status into the matching IMCAudioPlayerEventListener method on whichever listener is
 * set at that moment.
 */
package com.meituan.doraemon.media.audioplayer;

import android.content.Context;

import com.meituan.android.mtplayer.video.AudioPlayerParam;
import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;
import com.meituan.android.mtplayer.video.AudioFocusPlayer;
import com.meituan.android.mtplayer.video.BaseVideoPlayer;
import com.meituan.android.mtplayer.video.proxy.ProxyCacheConfig;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;

public final class MCAudioPlayerWrapper implements IMCAudioPlayerController {
    static {
        b.a("2d0658c1000db29494f023a5a6c0c354");
    }
    /**
     * Created in the constructor and used for every call, including release and reset; it is never
     * recreated here.
     */
    private AudioFocusPlayer proxyAudioPlayer;
    private Context context;
    /**
     * The caller's own param object as last passed to setDataSource, returned by getDataSource; it
     * is null until then.
     */
    private MCAudioPlayerParam playerParam;
    private IMCAudioPlayerEventListener listener;
    /**
     * Written by setMixWithOther; volatile makes a write on one thread visible on others.
     */
    private volatile boolean mixWithOther;

    /**
     * Created during field initialisation, before the constructor body runs, so it already exists
     * when the constructor registers it.
     */
    private IPlayerStateCallback playerStateCallback = new IPlayerStateCallback() {

        @Override
        public void onPlayStateChanged(int status) {
            // With no listener set, state changes are dropped rather than queued, so a listener
            // set later does not learn the current state.
            if (listener == null) {
                return;
            }
            switch (status) {
                case IMCAudioPlayerEventListener.STATE_IDLE:
                    listener.onPlayIdle();
                    break;
                case IMCAudioPlayerEventListener.STATE_PREPARING:
                    listener.onPlayPreparing();
                    break;
                case IMCAudioPlayerEventListener.STATE_PREPARED:
                    listener.onPlayPrepared();
                    break;
                case IMCAudioPlayerEventListener.STATE_PLAYING:
                    listener.onPlayPlaying();
                    break;
                case IMCAudioPlayerEventListener.STATE_PAUSED:
                    listener.onPlayPaused();
                    break;
                case IMCAudioPlayerEventListener.STATE_BUFFERING_PLAYING:
                    listener.onPlayBufferingWhenPlaying();
                    break;
                case IMCAudioPlayerEventListener.STATE_BUFFERING_PAUSED:
                    listener.onPlayBufferingWhenPaused();
                    break;
                case IMCAudioPlayerEventListener.STATE_PLAYBACK_COMPLETED:
                    listener.onPlayCompleted();
                    break;
                // The status carries no detail, so every error reaches the listener as code -1
                // with a fixed message.
                case IMCAudioPlayerEventListener.STATE_ERROR:
                    listener.onPlayError(-1, "未知错误");
                    break;
                // Status values outside -1..7 are only logged through MCLog.codeLog, with no
                // listener call.
                default:
                    MCLog.codeLog("MCAudioPlayerWrapper", "不支持的status = " + status);
                    break;
            }
        }

        @Override
        public void onPlayProgressChange(int currentTime, int totalDuration, int bufferPercent) {
            if (listener != null) {
                listener.onPlayProgressChange(currentTime, totalDuration);
            }
        }
    };

    /**
     * The state callback is attached once here, so events flow as soon as the player is driven,
     * even before any listener is set.
     */
    public MCAudioPlayerWrapper(Context context) {
        this.context = context;
        proxyAudioPlayer = new AudioFocusPlayer(context);
        proxyAudioPlayer.setPlayerStateCallback(playerStateCallback);
    }

    @Override
    public void setMixWithOther(boolean mixWithOther) {
        this.mixWithOther = mixWithOther;
    }

    @Override
    public void setDataSource(MCAudioPlayerParam audioPlayerParam) {
        // The original param is kept for getDataSource before the conversion. A null param throws
        // NullPointerException inside transferToAudioPlayerParam when its Uri is read.
        playerParam = audioPlayerParam;
        AudioPlayerParam audioParam = transferToAudioPlayerParam(audioPlayerParam);
        // When the converted param reports cache use, a cache config named "music" that uses the
        // application's cache directory is attached before the data source reaches the player.
        if (audioParam.isUseCache()) {
            audioParam.setCacheConfig("music", new ProxyCacheConfig.Builder(context.getApplicationContext()).useAppCacheDir(true).build());

        }
        proxyAudioPlayer.setDataSource(audioParam);
    }

    @Override
    public MCAudioPlayerParam getDataSource() {
        return playerParam;
    }

    @Override
    public void prepare() {
        proxyAudioPlayer.prepare();
    }

    @Override
    public void start() {
        proxyAudioPlayer.start();
    }


    @Override
    public void pause() {
        proxyAudioPlayer.pause();
    }


    @Override
    public void seekTo(final int position) {
        proxyAudioPlayer.seekTo(position);
    }

    @Override
    public void seekTo(float position) {
        // Multiplies by 1000 and casts to int, which truncates: 0.0019f becomes 1. Values above
        // Integer.MAX_VALUE / 1000 clamp to Integer.MAX_VALUE.
        proxyAudioPlayer.seekTo((int) (position * 1000));
    }


    @Override
    public boolean isPlaying() {
        return proxyAudioPlayer.isPlaying();
    }


    /**
     * The player is cast to BaseVideoPlayer to reach setVolume; if it were not one, the cast would
     * throw ClassCastException.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ((BaseVideoPlayer) proxyAudioPlayer).setVolume(leftVolume, rightVolume);
    }

    @Override
    public void reset() {
        proxyAudioPlayer.reset();
    }

    @Override
    public void release() {
        proxyAudioPlayer.release();
    }

    @Override
    public void setLooping(boolean looping) {
        proxyAudioPlayer.setLooping(looping);
    }

    @Override
    public int getDuration() {
        return proxyAudioPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return proxyAudioPlayer.getCurrentPosition();
    }

    @Override
    public void setPlaySpeed(float playSpeed) {
        // Passed through unchanged; the 0 to 6 range is only declared by the FloatRange annotation
        // on the interface and is not checked here.
        proxyAudioPlayer.setSpeed(playSpeed);
    }

    @Override
    public void setPlayEventListener(IMCAudioPlayerEventListener playEventListener) {
        // Read on every callback, so replacing or clearing the listener takes effect with the next
        // event.
        this.listener = playEventListener;
    }

    @Override
    public IMCAudioPlayerEventListener getPlayEventListener() {
        return listener;
    }

    /**
     * Builds a fresh AudioPlayerParam from the given param's Uri on each call and reads the
     * metadata and both flags from it; the given MCAudioPlayerParam is only read, never written.
     */
    private AudioPlayerParam transferToAudioPlayerParam(MCAudioPlayerParam mcAudioPlayerParam) {
        AudioPlayerParam audioPlayerParam = new AudioPlayerParam(mcAudioPlayerParam.getUri());
        audioPlayerParam.a(mcAudioPlayerParam.getMediaMetaData());
        audioPlayerParam.b(mcAudioPlayerParam.needNotification());
        audioPlayerParam.a(mcAudioPlayerParam.needUseCache());
        return audioPlayerParam;
    }
}
