/*
 * Handles Bluetooth state checks and SCO voice routing for a VoiceHelper, reaching the Context and
 * AudioManager through the helper's manager and SDK. Building it registers a broadcast receiver
 * for ACL connect, disconnect-requested and disconnected events. startBluetooth and stopBluetooth
 * turn SCO audio on and off; isBluetoothOn and isBlueToothHeadsetConnected query the default
 * adapter. Errors from the system calls are caught and logged or ignored, so callers see only a
 * default result.
 */
package com.sankuai.xm.im.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.sankuai.xm.im.voice.VoiceHelper;
import com.sankuai.xm.protobase.ProtoLog;

public class BlueToothHelper {

    private VoiceHelper mHelper = null;
    /**
     * Only ACL connect, disconnect-requested and disconnected actions are registered below, so of
     * these branches only ACL_CONNECTED can match a delivered intent.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Bluetooth events are received but currently not acted upon.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            }
        }
    };

    public BlueToothHelper(VoiceHelper helper) {
        mHelper = helper;

        // The helper must already reach a manager whose SDK supplies a context, because
        // registration happens right away in the constructor.
        Context context = mHelper.getImMgr().getSDK().getContext();
        IntentFilter acl_connected_intent = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disconnect_requested_intent = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        IntentFilter disconnected_intent = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The same receiver is registered three times, once per filter, each with one action.
        context.registerReceiver(mReceiver, acl_connected_intent);
        context.registerReceiver(mReceiver, disconnect_requested_intent);
        context.registerReceiver(mReceiver, disconnected_intent);
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, and such a device is
        // reported as off.
        boolean isOn = (adapter == null) ? false : adapter.isEnabled();
        return isOn;
    }

    public void startBluetooth() {
        ProtoLog.log("BlueToothHelper.startBluetooth.");
        AudioManager amgr = (AudioManager) mHelper.getImMgr().getSDK().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (amgr != null) {
            try {
                // The SCO link is started before SCO routing is switched on; any exception is
                // logged and swallowed, so the caller cannot tell that it failed.
                amgr.startBluetoothSco();
                amgr.setBluetoothScoOn(true);
            } catch (Exception e) {
                ProtoLog.error("BlueToothHelper.startBluetooth, e=" + e.getMessage());
            }
        }
    }

    public boolean isBlueToothHeadsetConnected() {
        // Defaults to false, so any exception, including one from a null adapter, reports no headset
        // as connected.
        boolean retval = false;

        try {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter throws here and lands in the empty catch, leaving false.
            int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // Any state other than disconnected, including connecting and disconnecting, counts as
            // connected.
            retval = (state == BluetoothProfile.STATE_DISCONNECTED) ? false : true;
            ProtoLog.log("BlueToothHelper.isBlueToothHeadsetConnected, state/connected=" + state + "/" + retval);
        } catch (Exception e) {
        }

        return retval;
    }

    public void stopBluetooth() {
        ProtoLog.log("BlueToothHelper.stopBluetooth.");
        AudioManager amgr = (AudioManager) mHelper.getImMgr().getSDK().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (amgr != null) {
            try {
                // Reverses startBluetooth: the SCO link is stopped, then SCO routing is switched
                // off; exceptions are logged and swallowed.
                amgr.stopBluetoothSco();
                amgr.setBluetoothScoOn(false);
            } catch (Exception e) {
                ProtoLog.error("BlueToothHelper.startBluetooth, e=" + e.getMessage());
            }
        }
    }
}
