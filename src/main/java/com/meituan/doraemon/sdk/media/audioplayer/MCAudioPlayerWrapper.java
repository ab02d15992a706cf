/*
 * Adapts the mtplayer AudioFocusPlayer to the controller interface. Playback calls go straight to
 * that player, while setDataSource first converts the param and may add a cache config. The
 * player's integer state callbacks are turned into named listener events. The listener and the
 * caller's last param are stored here so the getters can return them.
 */
package com.meituan.doraemon.sdk.media.audioplayer;

import com.meituan.doraemon.media.audioplayer.IMCAudioPlayerEventListener;

import android.content.Context;

import com.meituan.android.mtplayer.video.AudioPlayerParam;
import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;
import com.meituan.android.mtplayer.video.AudioFocusPlayer;
import com.meituan.android.mtplayer.video.BaseVideoPlayer;
import com.meituan.android.mtplayer.video.proxy.ProxyCacheConfig;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

public final class MCAudioPlayerWrapper implements IMCAudioPlayerController {

    private AudioFocusPlayer proxyAudioPlayer;
    private IMCAudioPlayerEventListener listener;
    private MCAudioPlayerParam playerParam;
    private volatile boolean mixWithOther;
    private Context context;

    static {
        b.a("cb4998818c4d49f5b69f971db89d26f7");
    }

    public MCAudioPlayerWrapper(Context context) {
        this.context = context;
        // One player is made per wrapper, and every later call, including reset and release,
        // targets this same instance.
        proxyAudioPlayer = new AudioFocusPlayer(context);
        // The callback field is declared below, but field initializers run before the constructor
        // body, so it is already non-null here.
        proxyAudioPlayer.setPlayerStateCallback(playerStateCallback);
    }

    /**
     * Codes 0 to 7 map in order to idle, preparing, prepared, playing, paused, buffering while
     * playing, buffering while paused and completed. A code of -1 becomes an error with code -1
     * and a fixed message, and any other code is only logged.
     */
    private IPlayerStateCallback playerStateCallback = new IPlayerStateCallback() {
        @Override
        public void onPlayStateChanged(int status) {
            // Events that arrive with no listener set are dropped, not queued, so a listener
            // attached later sees only later events.
            if (listener == null) {
                return;
            }
            switch (status) {
                case 0:
                    listener.onPlayIdle();
                    break;
                case 1:
                    listener.onPlayPreparing();
                    break;
                case 2:
                    listener.onPlayPrepared();
                    break;
                case 3:
                    listener.onPlayPlaying();
                    break;
                case 4:
                    listener.onPlayPaused();
                    break;
                case 5:
                    listener.onPlayBufferingWhenPlaying();
                    break;
                case 6:
                    listener.onPlayBufferingWhenPaused();
                    break;
                case 7:
                    listener.onPlayCompleted();
                    break;
                case -1:
                    listener.onPlayError(-1, "未知错误");
                    break;
                default:
                    MCLog.codeLog("MCAudioPlayerWrapper", "不支持的status = " + status);
                    break;
            }
        }

        @Override
        public void onPlayProgressChange(int position, int duration, int bufferPercentage) {
            if (listener != null) {
                listener.onPlayProgressChange(position, duration);
            }
        }
    };

    @Override
    public void setMixWithOther(boolean mixWithOther) {
        this.mixWithOther = mixWithOther;
    }

    @Override
    public void setDataSource(MCAudioPlayerParam playerParam) {
        // getDataSource returns the caller's object, while the player gets a new library param
        // built from it.
        this.playerParam = playerParam;
        AudioPlayerParam audioPlayerParam = transferToAudioPlayerParam(playerParam);
        // A cache config named music, rooted in the app cache directory through the application
        // context, is attached only when the converted param reports caching on.
        if (audioPlayerParam.isUseCache()) {
            audioPlayerParam.setCacheConfig("music", new ProxyCacheConfig.Builder(context.getApplicationContext()).useAppCacheDir(true).build());
        }
        proxyAudioPlayer.setDataSource(audioPlayerParam);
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
    public void seekTo(int msec) {
        proxyAudioPlayer.seekTo(msec);
    }

    @Override
    public void seekTo(float ratio) {
        // The ratio is scaled by the current duration and cast, which truncates toward zero. For
        // example, 0.5 of 200000 ms seeks to 100000 ms and 0.3333 of 1000 ms seeks to 333 ms.
        proxyAudioPlayer.seekTo((int) (ratio * proxyAudioPlayer.getDuration()));
    }

    @Override
    public boolean isPlaying() {
        return proxyAudioPlayer.isPlaying();
    }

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
    public void setLooping(boolean isLooping) {
        proxyAudioPlayer.setLooping(isLooping);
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
    public void setPlaySpeed(float speed) {
        // The controller's play speed maps to the library's setSpeed, with no range check.
        proxyAudioPlayer.setSpeed(speed);
    }

    @Override
    public void setPlayEventListener(IMCAudioPlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public IMCAudioPlayerEventListener getPlayEventListener() {
        return listener;
    }

    /**
     * note:如果要对MCAudioPlayerParam进行扩展，需要更新此处的逻辑
     */
    private AudioPlayerParam transferToAudioPlayerParam(MCAudioPlayerParam source) {
        // Builds a fresh library param on each call from the Uri, metadata, notification flag and
        // cache flag. setDataSource then reads isUseCache from the result to decide on a cache
        // config.
        AudioPlayerParam audioPlayerParam = new AudioPlayerParam(source.getUri());
        audioPlayerParam.a(source.getMediaMetaData());
        audioPlayerParam.b(source.needNotification());
        audioPlayerParam.a(source.needUseCache());
        return audioPlayerParam;
    }
}
