/*
 * Wraps the Android Bluetooth and audio services for the voice helper. It reports whether the
 * adapter is enabled and whether a headset profile is connected. It turns Bluetooth SCO audio on
 * in startBluetooth and off in stopBluetooth. The context always comes from the voice helper's IM
 * manager SDK. Building an instance registers one receiver for ACL connected, disconnect-requested
 * and disconnected broadcasts.
 */
package com.sankuai.xm.pub.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.pub.voice.VoiceHelper;

public class BlueToothHelper
{
    /**
     * The source of the Android context for every call that needs one.
     */
    private VoiceHelper mHelper = null;

    public BlueToothHelper(VoiceHelper helper) {
        mHelper = helper;

        // 注册接收的广播
        Context ctx = mHelper.getImMgr().getSDK().getContext();
        IntentFilter connectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disconnectRequestFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        IntentFilter disconnectFilter= new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // mReceiver is a field initializer, so it is already built when the constructor body runs,
        // even though it is declared further down. Registering it with three filters lets one
        // receiver get all three ACL actions.
        ctx.registerReceiver(mReceiver, connectFilter);
        ctx.registerReceiver(mReceiver, disconnectRequestFilter);
        ctx.registerReceiver(mReceiver, disconnectFilter);
    }

    public boolean isBluetoothOn() {
        // Null on a device without a Bluetooth adapter, which gives false here.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == adapter) {
            return false;
        }
        return adapter.isEnabled();
    }

    public void startBluetooth() {
        ProtoLog.log("BlueToothHelper.startBluetooth.");
        Context ctx = mHelper.getImMgr().getSDK().getContext();
        AudioManager amgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (null != amgr) {
            try {
                // SCO is started, then switched on. Any exception from either call is only logged,
                // so the caller gets no sign that audio was not routed.
                amgr.startBluetoothSco();
                amgr.setBluetoothScoOn(true);
            } catch (Exception e) {
                ProtoLog.error("BlueToothHelper.startBluetooth, e=" + e.getMessage());
            }
        }
    }
    
    public boolean isBlueToothHeadsetConnected() {
        // assumed not connected when the state cannot be read
        boolean connected = false;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter this call throws. The exception is swallowed, so the method returns
            // false.
            int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // Any state other than disconnected counts as connected, so connecting and
            // disconnecting states also return true.
            if (BluetoothProfile.STATE_DISCONNECTED != state) {
                connected = true;
            } else {
                connected = false;
            }
            ProtoLog.log("BlueToothHelper.isBlueToothHeadsetConnected, state/connected=" + state + "/" + connected);
        } catch (Exception e) {
        }
        
        return connected;
    }

    public void stopBluetooth() {
        ProtoLog.log("BlueToothHelper.stopBluetooth.");
        Context ctx = mHelper.getImMgr().getSDK().getContext();
        AudioManager amgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (null != amgr) {
            try {
                // Reverses startBluetooth: stops SCO, then clears the SCO flag. Exceptions are
                // only logged.
                amgr.stopBluetoothSco();
                amgr.setBluetoothScoOn(false);
            } catch (Exception e) {
                ProtoLog.error("BlueToothHelper.startBluetooth, e=" + e.getMessage());
            }
        }
    }

    // Bluetooth events are received but currently not acted upon
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)
                    || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                    || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            }
        }
    };
}
