/*
 * Switches the device's audio mode, voice-call volume and Bluetooth headset routing for voice use,
 * and keeps the prior mode and volume so they can be restored. Each public operation is
 * synchronized on this instance, and the mode and volume methods get the AudioManager through the
 * IMMgr's SDK context. setMode and resetMode are meant to be paired, as are setCallVolume and
 * resetCallVolumn.
 */
package com.sankuai.xm.im.voice;

import android.content.Context;
import android.media.AudioManager;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.util.BlueToothHelper;
import com.sankuai.xm.protobase.ProtoLog;

public class VoiceHelper {

    private IMMgr mImMgr = null;
    private BlueToothHelper mBlueToothHelper = null;

    public VoiceHelper(IMMgr imMgr) {
        mImMgr = imMgr;
        mBlueToothHelper = new BlueToothHelper(this);
    }

    public IMMgr getImMgr() {
        return mImMgr;
    }

    // 保存系统原始的SpeakerMode
    private boolean mCachedSystemSpeakerMode = false;
    /**
     * Holds the mode that was active before the first setMode since the last resetMode; it is only
     * valid while mCachedSystemSpeakerMode is true.
     */
    private int mSystemSpeakerMode = AudioManager.MODE_NORMAL;
    /**
     * Voice-call volume saved by setCallVolume; 0 means nothing is waiting to be restored.
     */
    private int mVolumn = 0;

    /**
     * 设置系统SpeakerMode
     * 
     * @param mode AudioManager.MODE_NORMAL : 正常模式 AudioManager.MODE_RINGTONE : 响铃模式
     *        AudioManager.MODE_IN_CALL : 接听模式
     */
    public synchronized void setMode(int mode) {
        ProtoLog.log("VoiceHelper.setMode, mode=" + mode);
        AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // 保存系统初始的Mode
        if (!mCachedSystemSpeakerMode) {
            // Only the first call saves the mode, so later calls can't overwrite the original. For
            // example, NORMAL then setMode(IN_CALL) then setMode(RINGTONE) still keeps NORMAL.
            mSystemSpeakerMode = amgr.getMode();
            mCachedSystemSpeakerMode = true;
        }

        amgr.setMode(mode);
    }

    /**
     * 恢复系统SpeakerMode
     */
    public synchronized void resetMode() {
        ProtoLog.log("VoiceHelper.resetMode, mode=" + mSystemSpeakerMode);
        // Clearing the flag lets the next setMode capture a fresh system mode.
        mCachedSystemSpeakerMode = false;
        AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        amgr.setMode(mSystemSpeakerMode);
    }

    // 设置通话音量
    public synchronized void setCallVolume() {
        int volumn = 0;
        ProtoLog.log("CallHelper.setCallVolume, volumn=" + volumn);
        AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // The current level is saved before it is raised, so resetCallVolumn can put it back.
        mVolumn = amgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        if (volumn == 0) {
            int maxVolume = amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            ProtoLog.log("CallHelper.setCallVolume, maxVolume = " + maxVolume);
            amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumn, 0);
        }
    }

    // 重置通话音量
    public synchronized void resetCallVolumn() {
        // A saved level of 0 is treated as nothing to restore. Restoring zeroes mVolumn, so
        // calling this again does nothing.
        if (mVolumn != 0) {
            AudioManager amgr = (AudioManager) mImMgr.getSDK().getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVolumn, 0);
            mVolumn = 0;
        }
    }

    /**
     * 打开蓝牙设备
     */
    public synchronized void startBluetooth() {
        // Routing is only started when Bluetooth is on and a headset is connected; otherwise the
        // call does nothing.
        if (mBlueToothHelper.isBluetoothOn() && mBlueToothHelper.isBlueToothHeadsetConnected()) {
            mBlueToothHelper.startBluetooth();
        }
    }

    /**
     * 停止蓝牙设备
     */
    public synchronized void stopBluetooth() {
        if (mBlueToothHelper.isBluetoothOn() && mBlueToothHelper.isBlueToothHeadsetConnected()) {
            mBlueToothHelper.stopBluetooth();
        }
    }
}
