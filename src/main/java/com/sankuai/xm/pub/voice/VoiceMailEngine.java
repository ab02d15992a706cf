/*
 * Records voice messages through a SoundMeterImpl and plays voice files through one reused
 * MediaPlayer. Playback goes to the music stream in speaker mode and to the voice-call stream
 * otherwise. The last played file and listener are kept so that speakPhoneModeChange can restart
 * playback on the new stream. After release, the recording calls do nothing and getAmplitude
 * returns 0, while playVoiceMail creates a fresh player.
 */
package com.sankuai.xm.pub.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sankuai.xm.pub.IAudioPlayListener;
import com.sankuai.xm.pub.IRecordListener;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;

public class VoiceMailEngine {
    private PubMgr mImMgr = null;
    private VoiceHelper mHelper = null;
    private SoundMeterImpl mSoundMeter = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Starts true, so playback uses STREAM_MUSIC until speakPhoneModeChange sets it to false.
     */
    private boolean mIsSpeakPhone = true;
    private String mCurrPlayVoiceFile = null;
    private IAudioPlayListener mCurrentListener = null;
    public VoiceMailEngine(PubMgr imMgr) {
        mImMgr = imMgr;
        mHelper = new VoiceHelper(mImMgr);
        mSoundMeter = new SoundMeterImpl();
    }

    public void release() {
        if (mSoundMeter!=null) {
            mSoundMeter.release();
            mSoundMeter = null;
        }
        if (mMediaPlayer!=null) {
            // stop throws IllegalStateException when the player is in a state where stopping is
            // invalid, such as idle after a reset. It is logged so that the player is still
            // released.
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ex) {
                PubLog.log("VoiceMailEngine.release, ex=" + ex.getMessage());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    public  PubMgr getImMgr() {
        return mImMgr;
    }

    public synchronized void startRecordVoice(String filePath,IRecordListener listener) {
        if (mSoundMeter!=null) {
            mSoundMeter.setRecordListener(listener);
            mSoundMeter.setRecordPath(filePath);
            mSoundMeter.start();
        }
    }

    public synchronized void stopRecordVoice() {
        if (mSoundMeter!=null) {
            mSoundMeter.stop(false);
        }
    }

    public synchronized void cancelRecordVoice() {
        if (mSoundMeter!=null) {
            mSoundMeter.cancel();
        }
    }

    public synchronized int getAmplitude() {
        return mSoundMeter!=null ? (int)(mSoundMeter.getAmplitude()) : 0;
    }

    /**
     * Blocks in prepare until the source is loaded, then seeks to seekTo milliseconds and starts.
     * Any failure, including a bad uri, is logged and reported to the listener as onError with
     * what and extra of -1. In that case the remembered file and listener keep their previous
     * values.
     */
    public synchronized void playVoiceMail(String uri, IAudioPlayListener listener, final int seekTo) {
        try {
            if (mMediaPlayer==null) {
                mMediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state, where setAudioStreamType and
            // setDataSource are allowed again.
            mMediaPlayer.reset();
            if (!mIsSpeakPhone) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mMediaPlayer.setDataSource(uri);
            mMediaPlayer.prepare();
            mMediaPlayer.seekTo(seekTo);
            mMediaPlayer.start();
            mMediaPlayer.setOnPreparedListener(listener);
            mMediaPlayer.setOnCompletionListener(listener);
            mMediaPlayer.setOnErrorListener(listener);

            mCurrPlayVoiceFile = uri;
            mCurrentListener = listener;
        } catch (Exception ex) {
            PubLog.log("VoiceMailEngine.playVoiceMail, ex=" + ex.toString());
            listener.onError(mMediaPlayer, -1, -1);
        }
    }

    /**
     * Releases and drops the player, so the next playVoiceMail builds a new one. The remembered
     * file and listener are kept for a later restart.
     */
    public synchronized void stopPlayVoiceMail() {
        try {
            if (mMediaPlayer!=null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception ex) {
            PubLog.log("VoiceMailEngine.stopPlay, ex=" + ex.getMessage());
        }
    }

    public synchronized void speakPhoneModeChange(boolean isSpeakPhone, boolean clearPlayCache) {
        mIsSpeakPhone = isSpeakPhone;
        // Restart the current playback on the new audio stream, resuming at the same position unless told to start over
        if (mMediaPlayer!=null && mMediaPlayer.isPlaying() && mCurrentListener!=null) {
            // At 3200 ms with clearPlayCache false, playback resumes at 3200 ms; with
            // clearPlayCache true it restarts at 0.
            int pos = 0;
            if (!clearPlayCache) {
                pos = mMediaPlayer.getCurrentPosition();
            }
            stopPlayVoiceMail();
            playVoiceMail(mCurrPlayVoiceFile, mCurrentListener, pos);
        }
    }

}
