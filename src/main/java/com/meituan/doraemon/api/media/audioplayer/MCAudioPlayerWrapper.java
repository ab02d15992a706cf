/*
 * Adapts a library player that handles audio focus to the controller interface, forwarding each
 * transport and query call directly to it. Callers set a data source, then prepare, then start.
 * The wrapper keeps the last source param and the event listener, and converts the source into the
 * library's parameter type, adding an app cache directory when caching is on. Status codes from
 * the library callback become listener calls and are also stored in playState, which
 * getCurrentPlayState reports. Progress updates pass through without the buffer percentage.
 */
package com.meituan.doraemon.api.media.audioplayer;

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

    private MCAudioPlayerParam playerParam;
    private IMCAudioPlayerEventListener listener;
    private Context context;
    private AudioFocusPlayer proxyAudioPlayer;
    /**
     * Holds the last status mapped by the callback, from -1 (error) to 7 (completed); it starts at
     * 0, the idle code.
     */
    private int playState = 0;
    private volatile boolean mixWithOther;

    static {
        b.a("72a0890519de42e1352e8034c4d5a229");
    }

    public MCAudioPlayerWrapper(Context context) {
        this.context = context;
        // Java runs field initializers before the constructor body, so playerStateCallback,
        // declared below, is already built when it is registered here.
        proxyAudioPlayer = new AudioFocusPlayer(context);
        proxyAudioPlayer.setPlayerStateCallback(playerStateCallback);
    }

    private IPlayerStateCallback playerStateCallback = new IPlayerStateCallback() {
        @Override
        public void onPlayStateChanged(int status) {
            // With no listener the status is dropped before the switch, so playState only tracks
            // changes that arrive while a listener is set.
            if (listener == null) {
                return;
            }
            switch (status) {
                // Library codes -1 through 7 map one-to-one onto listener callbacks; -1 is
                // reported as an error with code -1 and a generic message.
                case -1:
                    playState = -1;
                    listener.onPlayError(-1, "未知错误");
                    break;
                case 0:
                    playState = 0;
                    listener.onPlayIdle();
                    break;
                case 1:
                    playState = 1;
                    listener.onPlayPreparing();
                    break;
                case 2:
                    playState = 2;
                    listener.onPlayPrepared();
                    break;
                case 3:
                    playState = 3;
                    listener.onPlayPlaying();
                    break;
                case 4:
                    playState = 4;
                    listener.onPlayPaused();
                    break;
                case 5:
                    playState = 5;
                    listener.onPlayBufferingWhenPlaying();
                    break;
                case 6:
                    playState = 6;
                    listener.onPlayBufferingWhenPaused();
                    break;
                case 7:
                    playState = 7;
                    listener.onPlayCompleted();
                    break;
                // Unrecognised codes are logged and leave playState unchanged.
                default:
                    MCLog.codeLog("MCAudioPlayerWrapper", "不支持的status = " + status);
                    break;
            }
        }

        @Override
        public void onPlayProgressChange(int currentPosition, int duration, int bufferPercentage) {
            if (listener != null) {
                // The buffer percentage is not forwarded; the listener receives only position and
                // duration.
                listener.onPlayProgressChange(currentPosition, duration);
            }
        }
    };

    @Override
    public void setMixWithOther(boolean mixWithOther) {
        this.mixWithOther = mixWithOther;
    }

    @Override
    public void setDataSource(MCAudioPlayerParam playerParam) {
        this.playerParam = playerParam;
        // Expects a non-null param, since the conversion reads its URI. The param is stored first,
        // so getDataSource returns it even if the conversion throws.
        AudioPlayerParam proxyAudioPlayerParam = transferToAudioPlayerParam(playerParam);
        if (proxyAudioPlayerParam.isUseCache()) {
            // When caching is on, the library gets a cache config under the key "music", built
            // from the application context with the app cache directory enabled.
            proxyAudioPlayerParam.setCacheConfig("music",
                    new ProxyCacheConfig.Builder(context.getApplicationContext()).useAppCacheDir(true).build());
        }

        proxyAudioPlayer.setDataSource(proxyAudioPlayerParam);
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
    public void seekTo(float floatSec) {
        // Seconds are scaled to milliseconds and truncated toward zero, so 1.2345f becomes 1234.
        proxyAudioPlayer.seekTo((int) (floatSec * 1000));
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
        proxyAudioPlayer.setSpeed(speed);
    }

    @Override
    public void setPlayEventListener(IMCAudioPlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public IMCAudioPlayerEventListener getPlayEventListener() {
        return this.listener;
    }

    @Override
    public int getCurrentPlayState() {
        // Reports the last status seen by the callback; it does not query the player.
        return playState;
    }

    private AudioPlayerParam transferToAudioPlayerParam(MCAudioPlayerParam gameAudioParam) {
        // Builds the library param from the URI, then passes it the metadata, the notification
        // flag and the cache flag, in that order.
        AudioPlayerParam param = new AudioPlayerParam(gameAudioParam.getUri());
        param.a(gameAudioParam.getMediaMetaData());
        param.b(gameAudioParam.needNotification());
        param.a(gameAudioParam.needUseCache());
        return param;
    }
}
