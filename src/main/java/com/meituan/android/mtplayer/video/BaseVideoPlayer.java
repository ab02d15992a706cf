package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;

/**
 * The player over Android's MediaPlayer that the audio service and its subclasses drive. It
 * reports the play states (-1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 7 completed) and, while playing, the position every half second. A subclass hears when playback
 * starts and stops (onStart, onStop, when it needs audio focus), when the video size changes and
 * when the player is reset; refresh() resumes a playback that was paused without the caller
 * asking (pause(false)).
 */
public class BaseVideoPlayer {
    private static final long PROGRESS_INTERVAL = 500L;

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private IPlayerStateCallback callback;
    private AudioPlayerParam param;
    private boolean looping;
    private float speed = 1f;
    private int state;
    private boolean startWhenPrepared;
    /** Set by start(), cleared by a pause the caller asked for: refresh() plays again while set. */
    private boolean wantsToPlay;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == 3) {
                if (callback != null) {
                    callback.onPlayProgressChange(getCurrentPosition(), getDuration(), 100);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public BaseVideoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setPlayerStateCallback(IPlayerStateCallback callback) {
        this.callback = callback;
    }

    /** Sets what to play; the player goes back to idle. */
    public void setDataSource(AudioPlayerParam param) {
        this.param = param;
        reset();
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onSizeChanged(int width, int height) {
    }

    protected void onReset() {
    }

    protected boolean needsAudioFocus() {
        return false;
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        handler.removeCallbacks(progressTask);
        if (newState == 3) {
            handler.post(progressTask);
            if (needsAudioFocus()) {
                onStart();
            }
        } else if (old == 3 && needsAudioFocus()) {
            onStop();
        }
        if (callback != null) {
            callback.onPlayStateChanged(newState);
        }
    }

    /** Prepares the source (asynchronously). */
    public void prepare() {
        if (param == null || param.getUri() == null || state == 1) {
            return;
        }
        releasePlayer();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != player) {
                    return;
                }
                setState(2);
                applySpeed();
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player && !looping) {
                    wantsToPlay = false;
                    setState(7);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    wantsToPlay = false;
                    setState(-1);
                }
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == player) {
                    onSizeChanged(width, height);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(context, param.getUri());
            setState(1);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(-1);
        }
    }

    /** Starts or resumes; before the source is ready it prepares and starts when ready. */
    public void start() {
        wantsToPlay = true;
        if (player == null || state == 0 || state == -1) {
            startWhenPrepared = true;
            prepare();
            return;
        }
        if (state == 1) {
            startWhenPrepared = true;
            return;
        }
        if (state == 3) {
            return;
        }
        if (state == 7) {
            player.seekTo(0);
        }
        player.start();
        setState(3);
    }

    /** Pauses as the caller asks. */
    public void pause() {
        pause(true);
    }

    /**
     * Pauses; byCaller false keeps the wish to play, so refresh() resumes (a pause forced from
     * outside, such as a short loss of audio focus).
     */
    public void pause(boolean byCaller) {
        startWhenPrepared = false;
        if (byCaller) {
            wantsToPlay = false;
        }
        if (player != null && state == 3) {
            player.pause();
            setState(4);
        }
    }

    /** Plays again if playback was wanted and is not running. */
    public void refresh() {
        if (wantsToPlay && !isPlaying()) {
            start();
        }
    }

    /** Seeks to a position in milliseconds. */
    public void seekTo(int msec) {
        if (player != null && state >= 2) {
            player.seekTo(msec);
        }
    }

    /** Seeks to a share (0 to 100) of the duration. */
    public void seekToPercent(float percent) {
        seekTo((int) (getDuration() * percent / 100));
    }

    public boolean isPlaying() {
        return player != null && state == 3;
    }

    /** Sets the volume of each channel (0 to 1). */
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    /** Stops and goes back to idle; the source stays. */
    public void reset() {
        startWhenPrepared = false;
        wantsToPlay = false;
        releasePlayer();
        setState(0);
        onReset();
    }

    /** Frees the player. */
    public void release() {
        startWhenPrepared = false;
        wantsToPlay = false;
        releasePlayer();
        handler.removeCallbacks(progressTask);
        if (state == 3 && needsAudioFocus()) {
            onStop();
        }
        state = 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** The duration in milliseconds, 0 before the source is ready. */
    public int getDuration() {
        return player != null && state >= 2 ? Math.max(player.getDuration(), 0) : 0;
    }

    /** The position in milliseconds. */
    public int getCurrentPosition() {
        return player != null && state >= 2 ? player.getCurrentPosition() : 0;
    }

    /** Sets the playback speed. */
    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (player != null && state >= 2 && speed > 0) {
            try {
                boolean paused = state != 3;
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                if (paused && player.isPlaying()) {
                    player.pause();
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            old.release();
        }
    }
}
