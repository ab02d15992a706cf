package com.sankuai.xm.base.voicemail;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sankuai.xm.pub.IRecordListener;

import java.io.File;

/**
 * Records voice mails from the microphone and plays them: one recording and one playback at a
 * time. Playback goes to the loudspeaker, or to the earpiece (the call stream) once the audio
 * route says so; a new playback stops the one before.
 */
public class VoiceMailEngine {

    private final Context context;
    private SoundMeterImpl soundMeter = new SoundMeterImpl();
    private MediaPlayer player;
    private boolean useSpeaker = true;

    public VoiceMailEngine(Context context) {
        this.context = context;
    }

    public synchronized void startRecording(final String file, final VoiceMailRecordCallback callback) {
        if (soundMeter == null) {
            return;
        }
        soundMeter.setRecordListener(new IRecordListener() {
            @Override
            public void onStart(String path) {
                callback.onRecordStart(path);
            }

            @Override
            public void onFinish(long duration, long size, File recorded) {
                callback.onRecordComplete(duration, size, recorded);
            }

            @Override
            public void onError(String what) {
                callback.onRecordError(file);
            }
        });
        soundMeter.setRecordPath(file);
        soundMeter.start();
    }

    public synchronized void stopRecording() {
        if (soundMeter != null) {
            soundMeter.stop(false);
        }
    }

    public synchronized void cancelRecording() {
        if (soundMeter != null) {
            soundMeter.cancel();
        }
    }

    public synchronized int getAmplitude() {
        return soundMeter != null ? (int) soundMeter.getAmplitude() : 0;
    }

    /** Plays the file from seekTo (ms); the listener hears its end, or the failure (-1, -1 when it cannot start). */
    public synchronized void play(String msgUuid, String path, VoiceMailPlayerListener listener, int seekTo) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            player.reset();
            player.setAudioStreamType(useSpeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            player.setOnPreparedListener(listener);
            player.setOnCompletionListener(listener);
            player.setOnErrorListener(listener);
            player.setDataSource(path);
            player.prepare();
            player.seekTo(seekTo);
            player.start();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(player, -1, -1);
            }
        }
    }

    /** Records into file for the IM and public-account SDKs' record listener. */
    public synchronized void startRecording(String file, IRecordListener listener) {
        if (soundMeter == null) {
            return;
        }
        soundMeter.setRecordListener(listener);
        soundMeter.setRecordPath(file);
        soundMeter.start();
    }

    /** Plays the file from its start for the IM and public-account SDKs' play listeners. */
    public <L extends MediaPlayer.OnPreparedListener & MediaPlayer.OnCompletionListener & MediaPlayer.OnErrorListener>
    void play(String path, final L listener) {
        play(null, path, new VoiceMailPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(mp);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(mp);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(mp, what, extra);
            }
        }, 0);
    }

    /** Stops what plays (nothing when nothing does). */
    public synchronized void stopPlaying() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /** The loudspeaker, or the earpiece, for what plays next. */
    public synchronized void setAudioRoute(boolean useSpeaker, boolean useEarPhone) {
        this.useSpeaker = useSpeaker && !useEarPhone;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(this.useSpeaker);
        }
    }

    public synchronized void release() {
        if (soundMeter != null) {
            soundMeter.release();
            soundMeter = null;
        }
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException notStarted) {
                // a player that never started has nothing to stop
            }
            player.release();
            player = null;
        }
    }
}
