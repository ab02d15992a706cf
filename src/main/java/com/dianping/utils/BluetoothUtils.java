/*
 * Tracks one chosen Bluetooth device for the app. Its MAC address is persisted in preferences, and
 * the device is rebuilt from the adapter's bonded list whenever the static field is empty. The
 * class also wraps the default adapter to list bonded devices, start and stop discovery, and check
 * support and enabled state. Because restoreDevice searches getBondedDevices, which returns an
 * empty list while Bluetooth is off or unsupported, a saved device can only be restored while the
 * adapter is enabled.
 */
package com.dianping.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

  private static BluetoothDevice bluetoothDevice = null;

  public static BluetoothDevice getBluetoothDevice(Context context) {
    if(bluetoothDevice==null){
      restoreDevice(context);
    }
    return bluetoothDevice;
  }

  public static void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
    BluetoothUtils.bluetoothDevice = bluetoothDevice;
    // Saving happens only for a bonded device, so choosing an unbonded device or null leaves the
    // previously stored address in preferences.
    saveDevice(MerApplication.instance().getBaseContext());
  }

  public static ArrayList<BluetoothDevice> getBondedDevices() {
    ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    if (ifSupportBluetooth() && ifBluetoothEnable()) {
      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if(!CollectionUtils.isEmpty(mBluetoothAdapter.getBondedDevices())){
        deviceList.addAll(mBluetoothAdapter.getBondedDevices());
      }
    }
    return deviceList;
  }

  public static boolean startFindDevices() {
    boolean isWorking = false;
    if (ifSupportBluetooth() && ifBluetoothEnable()) {
      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (!mBluetoothAdapter.isDiscovering()) {
        mBluetoothAdapter.startDiscovery();
      }
      // Also returns true when a discovery was already running, not only when this call started
      // one.
      isWorking = true;
    }
    return isWorking;
  }

  public static boolean stopFindDevices() {
    boolean isStop = false;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (null != mBluetoothAdapter && mBluetoothAdapter.isDiscovering()) {
      mBluetoothAdapter.cancelDiscovery();
      // True only when a running discovery was cancelled by this call.
      isStop = true;
    }
    return isStop;
  }

  public static boolean ifSupportBluetooth() {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    return mBluetoothAdapter != null;
  }

  public static boolean ifBluetoothEnable() {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // In this class it is always evaluated after ifSupportBluetooth in a short-circuit condition,
    // so the adapter is non-null when it runs there.
    return mBluetoothAdapter.isEnabled();
  }

  public static String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
    String deviceName = "";
    if (bluetoothDevice != null) {
      deviceName = bluetoothDevice.getName();
      // Falls back to the MAC address when the name is null or empty, and returns "" for a null
      // device.
      if (TextUtils.isEmpty(deviceName)) {
        deviceName = bluetoothDevice.getAddress();
      }
    }
    return deviceName;
  }

  private final static String BLUETOOTH_SAVE_KEY = "com.dianping.dppos_bluetooth_device_key";
  public static void saveDevice(final Context context) {
    if(bluetoothDevice!=null&&bluetoothDevice.getBondState()== BluetoothDevice.BOND_BONDED) {
      final String deviceMacAddress = bluetoothDevice.getAddress();
      PreferencesUtils.putString(context, BLUETOOTH_SAVE_KEY, deviceMacAddress);
    }
  }

  public static void restoreDevice(final Context context) {
    if(bluetoothDevice==null){
      String macAddress = PreferencesUtils.getString(context, BLUETOOTH_SAVE_KEY, "");
      // The field stays null when no address was saved or when no currently bonded device has that
      // address.
      if(!TextUtils.isEmpty(macAddress)) {
        List<BluetoothDevice> deviceList = BluetoothUtils.getBondedDevices();
        for (BluetoothDevice device : deviceList) {
          if (device.getAddress().equals(macAddress)) {
            bluetoothDevice = device;
          }
        }
      }
    }
  }

  public static BluetoothDevice findDeviceInList(List<BluetoothDevice> deviceList,BluetoothDevice oriDevice) {
    if (oriDevice!=null) {
      for (BluetoothDevice device : deviceList) {
        // Matching is by address, so the list's own instance is returned, not oriDevice; the
        // result is null for a null oriDevice or when nothing matches.
        if (device.getAddress().equals(oriDevice.getAddress())) {
          return device;
        }
      }
    }
    return null;
  }

  public static boolean ifHasEnableBluetoothDevice() {
    boolean result = false;
    // getBluetoothDevice may restore the static field, and the bond-state check then reads that
    // field directly; the order ensures the adapter exists and is enabled before the restore runs.
    if(ifSupportBluetooth()&&ifBluetoothEnable()&&getBluetoothDevice(MerApplication.instance())!=null&&(bluetoothDevice.getBondState()== BluetoothDevice.BOND_BONDED)){
      result = true;
    }
    return result;
  }
}
