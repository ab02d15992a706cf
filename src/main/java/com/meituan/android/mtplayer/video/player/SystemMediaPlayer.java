/*
 * Adapts the platform android.media.MediaPlayer to the player interface used here by forwarding
 * each control call to one MediaPlayer created in the constructor. Engine events flow the other
 * way. A single inner PlayerListener is registered for all seven MediaPlayer callbacks and turns
 * each into the matching notify call of AbstractMediaPlayer2, which hands it to the client's
 * listener. MediaPlayer's state order still applies: set the data source, then prepareAsync, then
 * start. A released instance cannot be used again.
 */
package com.meituan.android.mtplayer.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.meituan.android.paladin.Paladin;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public final class SystemMediaPlayer extends AbstractMediaPlayer2 {

    private final MediaPlayer mediaPlayer;
    private final PlayerListener listener;

    static {
        Paladin.record("929492d78b56a9ec19b9f9b3388adacb");
    }

    /**
     * Stream type defaults to music; setAudioStreamType can change it, and the platform only
     * honours that before preparation.
     */
    public SystemMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        listener = new PlayerListener(this);
        // Registers the inner listener for every engine event before any data source exists, so no
        // early callback is missed.
        attachListeners();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSourceWithHeaders(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSourceFd(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        mediaPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mediaPlayer.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * MediaPlayer throws IllegalStateException in invalid states such as after release; here that
     * reads as not playing, so callers can poll at any time.
     */
    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException ile) {
            return false;
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        // Position and duration report 0 instead of throwing in states where MediaPlayer rejects
        // the query.
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException ex) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Always 0; buffering progress is only available through the buffering-update listener.
     */
    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public void release() {
        // The engine is released before the client listeners are dropped, so nothing reaches the
        // client once the engine is gone.
        mediaPlayer.release();
        clearListeners();
    }

    @Override
    public void reset() {
        // Returns the engine to its idle state so a new data source can be set; client listeners
        // are not cleared here.
        mediaPlayer.reset();
    }

    /**
     * 设置音量
     *
     * @param leftVolume  左声道音量： 范围： 0~1
     * @param rightVolume 右声道音量： 范围： 0~1
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * 设置倍速播放
     */
    @Override
    public void setSpeed(float speed) {
        // Playback speed needs API 23 (M), and on older releases the call does nothing. Any
        // Throwable from setPlaybackParams is swallowed, such as an IllegalStateException before
        // preparation, so a rejected speed leaves the rate unchanged without telling the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speed);
            try {
                mediaPlayer.setPlaybackParams(playbackParams);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * 设置音频流类型
     */
    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    /**
     * attaches listeners to the MediaPlayer
     */
    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
    }

    /**
     * One object serves all seven callbacks; it checks the outer player through a weak reference
     * and drops the event once that reference is cleared.
     */
    private class PlayerListener implements
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {
        private final WeakReference<SystemMediaPlayer> playerRef;

        public PlayerListener(SystemMediaPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            SystemMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            notifyPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            SystemMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            notifyCompletion();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            SystemMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            notifyBufferingUpdate(percent);
        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            SystemMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            notifySeekComplete();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            SystemMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            // MediaPlayer reports no sample aspect ratio here, so square pixels (1:1) are passed
            // on.
            notifyVideoSizeChanged(width, height, 1, 1);
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            SystemMediaPlayer player = playerRef.get();

            // When the player is gone or no client listener handles it, false is returned, and
            // MediaPlayer then treats the error as unhandled and goes on to its completion
            // callback.
            return player != null && notifyError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            SystemMediaPlayer player = playerRef.get();

            // Same fallback as onError: false when the player is gone or no client listener
            // handles the info code.
            return player != null && notifyInfo(what, extra);
        }
    }
}
