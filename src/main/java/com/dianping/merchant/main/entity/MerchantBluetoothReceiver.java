/*
 * Listens for bond-state broadcasts and, on devices that are not POS devices, replaces the stored
 * Bluetooth device with the broadcast one when their addresses match.
 */
package com.dianping.merchant.main.entity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.utils.BluetoothUtils;
import com.dianping.utils.PrinterUtils;

public class MerchantBluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, and any POS device, is ignored.
        if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED) && !PrinterUtils.isPosDevice()) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the device already stored is refreshed. A bond change on a different device
            // leaves the stored one alone.
            if (BluetoothUtils.getBluetoothDevice(context) != null && BluetoothUtils.getBluetoothDevice(context).getAddress().equals(bluetoothDevice.getAddress())) {
                BluetoothUtils.setBluetoothDevice(bluetoothDevice);
            }
        }
    }

}
