package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;

/**
 * Stand-in for the maker's media player SDK's base player (absent here; short name as its callers
 * use it): a plain player over Android's MediaPlayer. It reports the SDK's play states
 * (-1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 7 completed) and, while
 * playing, the position every half second.
 */
public class g {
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

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == 3) {
                if (callback != null) {
                    callback.onPlayProgressChange(e(), f(), 100);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public g(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Sets the state callback. */
    public void a(IPlayerStateCallback callback) {
        this.callback = callback;
    }

    /** Sets what to play; the player goes back to idle. */
    public void a(AudioPlayerParam param) {
        this.param = param;
        h();
    }

    private void setState(int newState) {
        state = newState;
        if (newState == 3) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else {
            handler.removeCallbacks(progressTask);
        }
        if (callback != null) {
            callback.onPlayStateChanged(newState);
        }
    }

    /** Prepares the source (asynchronously). */
    public void l() {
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
                    k();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player && !looping) {
                    setState(7);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    setState(-1);
                }
                return true;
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
    public void k() {
        if (player == null || state == 0 || state == -1) {
            startWhenPrepared = true;
            l();
            return;
        }
        if (state == 1) {
            startWhenPrepared = true;
            return;
        }
        if (state == 7) {
            player.seekTo(0);
        }
        player.start();
        setState(3);
    }

    /** Pauses. */
    public void j() {
        startWhenPrepared = false;
        if (player != null && state == 3) {
            player.pause();
            setState(4);
        }
    }

    /** Seeks to a position in milliseconds. */
    public void a(int msec) {
        if (player != null && state >= 2) {
            player.seekTo(msec);
        }
    }

    /** Seeks to a position in seconds. */
    public void b(float seconds) {
        a((int) (seconds * 1000));
    }

    /** Whether it is playing. */
    public boolean i() {
        return player != null && state == 3;
    }

    /** Sets the volume of each channel (0 to 1). */
    public void a(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    /** Stops and goes back to idle; the source stays. */
    public void h() {
        startWhenPrepared = false;
        releasePlayer();
        setState(0);
    }

    /** Frees the player. */
    public void g() {
        startWhenPrepared = false;
        releasePlayer();
        handler.removeCallbacks(progressTask);
        state = 0;
    }

    /** Sets looping. */
    public void a(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** The duration in milliseconds, 0 before the source is ready. */
    public int f() {
        return player != null && state >= 2 ? Math.max(player.getDuration(), 0) : 0;
    }

    /** The position in milliseconds. */
    public int e() {
        return player != null && state >= 2 ? player.getCurrentPosition() : 0;
    }

    /** Sets the playback speed. */
    public void a(float speed) {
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
