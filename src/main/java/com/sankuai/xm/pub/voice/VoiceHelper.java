/*
 * Switches the device audio mode and voice-call volume for voice use and restores them afterwards,
 * fetching the platform AudioManager from the PubMgr SDK context on each call. setMode/resetMode
 * and setCallVolume/resetCallVolumn are save-and-restore pairs. Bluetooth start and stop go
 * through a BlueToothHelper built in the constructor.
 */
package com.sankuai.xm.pub.voice;

import android.content.Context;
import android.media.AudioManager;

import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.util.BlueToothHelper;

public class VoiceHelper {
    private PubMgr mImMgr = null;
    private BlueToothHelper mBlueToothHelper = null;
    public VoiceHelper(PubMgr imMgr) {
        mImMgr = imMgr;
        mBlueToothHelper = new BlueToothHelper(this);
    }

    public  PubMgr getImMgr() {
        return mImMgr;
    }

    /**
     * Set by the first setMode and cleared by resetMode, so repeated setMode calls keep the mode
     * seen before the first of them rather than an intermediate one.
     */
    private boolean mCachedSystemSpeakerMode = false;
    private int mSystemSpeakerMode = 0;
    public synchronized void setMode(int mode) {
        ProtoLog.log("VoiceHelper.setMode, mode=" + mode);
        AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (!mCachedSystemSpeakerMode) {
            mSystemSpeakerMode = amgr.getMode();
            mCachedSystemSpeakerMode = true;
        }
        amgr.setMode(mode);
    }

    public synchronized void resetMode() {
        ProtoLog.log("VoiceHelper.resetMode, mode=" + mSystemSpeakerMode);
        mCachedSystemSpeakerMode = false;
        AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext().getSystemService(Context.AUDIO_SERVICE);
        amgr.setMode(mSystemSpeakerMode);
    }

    /**
     * Voice-call volume seen before setCallVolume changed it. A value of 0 means nothing to
     * restore, so resetCallVolumn does nothing when the original volume was itself 0.
     */
    private int mVolumn = 0;
    public synchronized void setCallVolume() {
        int volumn = 0;
        ProtoLog.log("CallHelper.setCallVolume, volumn=" + volumn);
        AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext().getSystemService(Context.AUDIO_SERVICE);
        mVolumn = amgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // The local volume is 0 here, so the stream is raised to its maximum: with a maximum of 5
        // and a prior level of 2, it becomes 5.
        if (volumn == 0) {
            int maxVolume = amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            ProtoLog.log("CallHelper.setCallVolume, maxVolume = " + maxVolume);
            amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumn, 0);
        }
    }

    public synchronized void resetCallVolumn() {
        if (mVolumn != 0) {
            AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext().getSystemService(Context.AUDIO_SERVICE);
            amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVolumn, 0);
            mVolumn = 0;
        }
    }

    /**
     * Does nothing unless Bluetooth is on and a headset is connected. stopBluetooth applies the
     * same check.
     */
    public synchronized void startBluetooth() {
        if (mBlueToothHelper.isBluetoothOn() && mBlueToothHelper.isBlueToothHeadsetConnected()) {
            mBlueToothHelper.startBluetooth();
        }
    }

    public synchronized void stopBluetooth() {
        if (mBlueToothHelper.isBluetoothOn() && mBlueToothHelper.isBlueToothHeadsetConnected()) {
            mBlueToothHelper.stopBluetooth();
        }
    }
}
