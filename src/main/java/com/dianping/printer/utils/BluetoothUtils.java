/*
 * Static helpers around the default BluetoothAdapter, plus one process-wide selected printer
 * device. The selection lives in a static field. It is saved by address to preferences when bonded
 * and lazily restored by matching that address against the bonded devices. Most entry points check
 * that an adapter exists and is enabled, and return an empty list, false or null instead of
 * failing.
 */
package com.dianping.printer.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.app.NovaApplication;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.PreferenceUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    /**
     * Shared by every caller in the process; null until set or restored.
     */
    private static BluetoothDevice selectedDevice;

    static {
        b.a("");
    }

    public static BluetoothDevice getSelectedDevice(Context context) {
        // A restore is attempted only while nothing is selected, so the result may still be null
        // if the saved address is missing or no longer bonded.
        if (selectedDevice == null) {
            restoreLastDevice(context);
        }
        return selectedDevice;
    }

    public static void setSelectedDevice(BluetoothDevice selectedDevice) {
        BluetoothUtils.selectedDevice = selectedDevice;
        // Uses the application context; saveLastDevice writes nothing for null or unbonded
        // devices, so the previously stored address is kept in that case.
        saveLastDevice(NovaApplication.instance().getBaseContext());
    }

    public static ArrayList<BluetoothDevice> getBondedDevices() {
        // A new list on each call; it is empty when the adapter is absent or disabled or has no
        // bonded devices.
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        if (!isAdapterAvailable()) {
            return devices;
        }
        if (!isBluetoothEnabled()) {
            return devices;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (CollectionUtils.isEmpty(adapter.getBondedDevices())) {
            return devices;
        }
        devices.addAll(adapter.getBondedDevices());
        return devices;
    }

    public static boolean startDiscovery() {
        if (!isAdapterAvailable()) {
            return false;
        }
        if (!isBluetoothEnabled()) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns true when discovery is already running or has just been requested; the adapter's
        // own return value is not checked.
        if (!adapter.isDiscovering()) {
            adapter.startDiscovery();
        }
        return true;
    }

    public static boolean cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        // True only when a running discovery was asked to stop.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
            return true;
        }
        return false;
    }

    public static boolean isAdapterAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled () {
        // Assumes an adapter exists; the callers here check isAdapterAvailable() first.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public static String getDeviceName(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        String name = device.getName();
        // Falls back to the hardware address when the device reports no name.
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

    public static void saveLastDevice(Context context) {
        if (selectedDevice != null && selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            // Same preference key that restoreLastDevice reads.
            PreferenceUtils.putString(context, "com.dianping.dppos_bluetooth_device_key", selectedDevice.getAddress());
        }
    }

    public static void restoreLastDevice(Context context) {
        if (selectedDevice == null) {
            String lastAddress = PreferenceUtils.getString(context, "com.dianping.dppos_bluetooth_device_key", "");
            // An empty stored value means nothing was saved, so no bonded-device lookup happens.
            if (!TextUtils.isEmpty(lastAddress)) {
                ArrayList<BluetoothDevice> devices = BluetoothUtils.getBondedDevices();
                for (BluetoothDevice device : devices) {
                    if (device.getAddress().equals(lastAddress)) {
                        selectedDevice = device;
                    }
                }
            }
        }
    }

    public static BluetoothDevice findDevice(List<BluetoothDevice> devices, BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        // Matches by address and returns the list's own instance, not the argument; returns null
        // when nothing matches.
        for (BluetoothDevice bluetoothDevice : devices) {
            if (bluetoothDevice.getAddress().equals(device.getAddress())) {
                return bluetoothDevice;
            }
        }
        return null;
    }

    public static boolean isSelectedDeviceBonded() {
        if (!isAdapterAvailable()) {
            return false;
        }
        if (!isBluetoothEnabled()) {
            return false;
        }
        // The getter may restore the selection, after which the field is read directly for the
        // bond state.
        return BluetoothUtils.getSelectedDevice(NovaApplication.instance()) !=null 
                && BluetoothUtils.selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

}
