/*
 * Lets the user pick a Bluetooth device from those already bonded and those found by a discovery
 * scan, and stores the choice through BluetoothUtils. A receiver registered in onCreate feeds
 * found devices, bond changes and adapter state changes into bondedList and foundList.
 * invalidateView redraws both lists and the tips text from that data. Picking a row sets the
 * selected device and calls deviceSwitch, which either closes the screen or, for an unbonded
 * device, offers the system Bluetooth settings.
 */
package com.dianping.merchant.main.activity.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.main.entity.MerBluetoothAdapter;
import com.dianping.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.widget.MeasuredListView;

import java.util.ArrayList;

public class BluetoothActivity extends MerchantActivity implements View.OnClickListener,
        MerBluetoothAdapter.DeviceSwitchListener {
    private View bondedView;
    private View tipsView;
    private View foundView;
    private ArrayList<BluetoothDevice> bondedList;
    private ArrayList<BluetoothDevice> foundList;
    private MerBluetoothAdapter bondedAdapter;
    private MerBluetoothAdapter foundAdapter;
    private MeasuredListView bondedListView;
    private MeasuredListView foundListView;
    /**
     * Request codes for the enable-Bluetooth prompt; onActivityResult uses them to decide between
     * just redrawing and also starting a scan.
     */
    private final int REQUEST_ENABLE_BT = 801;
    private final int REQUEST_ENABLE_SEARCH = 1074;
    /**
     * Set by newBondedDevice when the selected device reaches bond state 12; onResume checks it,
     * so returning here after pairing closes this activity.
     */
    private boolean deviceBonded = false;

    /**
     * Lets onResume show the enable prompt only once; without it, declining the prompt would
     * resume the activity and ask again at once. It is reset when Bluetooth turns off, so a later
     * resume asks again.
     */
    private boolean enableBTWhenResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        // Registered before initView starts discovery, so early ACTION_FOUND broadcasts are not
        // missed; onDestroy unregisters it.
        BroadcastUtils.registerBroadcast(this,
                bluetoothReceiver,
                BluetoothDevice.ACTION_FOUND,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                BluetoothAdapter.ACTION_STATE_CHANGED);
        initView();
    }

    private void initView() {
        bondedView = findViewById(R.id.bondedLayout);
        foundView = findViewById(R.id.foundLayout);
        tipsView = findViewById(R.id.tipsText);
        if (BluetoothUtils.ifHasEnableBluetoothDevice()) {
            tipsView.setVisibility(View.GONE);
        }
        bondedListView = (MeasuredListView) findViewById(R.id.bondedList);
        bondedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothUtils.setBluetoothDevice(bondedList.get(position));
                deviceSwitch();
            }
        });

        foundListView = (MeasuredListView) findViewById(R.id.foundList);
        foundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothUtils.setBluetoothDevice(foundList.get(position));
                deviceSwitch();
            }
        });

        // These lists are shared with their adapters, so later code changes them in place and then
        // calls notifyDataSetChanged; replacing them would leave the adapters showing stale data.
        bondedList = new ArrayList<BluetoothDevice>();
        foundList = new ArrayList<BluetoothDevice>();
        bondedAdapter = new MerBluetoothAdapter(this, bondedList);
        bondedAdapter.setDeviceSwitchListener(this);
        foundAdapter = new MerBluetoothAdapter(this, foundList);
        foundAdapter.setDeviceSwitchListener(this);
        bondedListView.setAdapter(bondedAdapter);
        foundListView.setAdapter(foundAdapter);
        startDiscoveryDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A bond finished while away ends the screen; otherwise the lists are refreshed, or
        // Bluetooth is requested if it is off.
        if (deviceBonded) {
            finish();
        } else {
            if (BluetoothUtils.ifBluetoothEnable()) {
                invalidateView();
            } else {
                if (!enableBTWhenResume) {
                    enableBTWhenResume = true;
                    enableBluetooth(REQUEST_ENABLE_BT);
                }
            }
        }
    }

    /**
     * Rebuilds bondedList from the system's bonded set and drops bonded devices from foundList, so
     * each device sits in one list only. Each section shows only when its list has entries, and
     * the tips text shows only when both are empty. Example: 2 bonded and 3 found, one of them
     * bonded, leaves 2 and 2.
     */
    private void invalidateView() {
        bondedList.clear();
        bondedList.addAll(BluetoothUtils.getBondedDevices());
        if (CollectionUtils.isEmpty(bondedList)) {
            bondedView.setVisibility(View.GONE);
        } else {
            bondedView.setVisibility(View.VISIBLE);
            bondedAdapter.notifyDataSetChanged();
        }
        foundList.removeAll(bondedList);
        if (CollectionUtils.isEmpty(foundList)) {
            foundView.setVisibility(View.GONE);
        } else {
            foundView.setVisibility(View.VISIBLE);
        }
        // Notified even when foundList is empty, because removeAll may have just emptied it.
        foundAdapter.notifyDataSetChanged();
        if (CollectionUtils.isEmpty(bondedList) && CollectionUtils.isEmpty(foundList)) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a discovered device only if it is in neither list, so repeated ACTION_FOUND broadcasts
     * for one device add no duplicate rows.
     */
    protected void newFoundedDevice(BluetoothDevice bluetoothDevice) {
        if (BluetoothUtils.findDeviceInList(foundList, bluetoothDevice) == null)
            if (BluetoothUtils.findDeviceInList(bondedList, bluetoothDevice) == null) {
                foundList.add(bluetoothDevice);
                invalidateView();
            }
    }

    /**
     * Runs for every bond-state broadcast. deviceBonded becomes true only when the address matches
     * the selected device and the state is 12, and any other broadcast clears it.
     */
    protected void newBondedDevice(BluetoothDevice bd) {
        BluetoothDevice selectedDevice = BluetoothUtils.getBluetoothDevice(this);
        if (selectedDevice != null && bd.getBondState() == 12 && selectedDevice.getAddress().equals(bd.getAddress())) {
            BluetoothUtils.setBluetoothDevice(bd);
            deviceBonded = true;
        } else {
            deviceBonded = false;
        }
        invalidateView();
    }

    protected void startDiscoveryDevices() {
        if (BluetoothUtils.startFindDevices()) {
            actionBar().setTitle("设备搜索中...");
        }
    }

    /**
     * Off or turning off clears both lists and the selection; STATE_ON redraws and starts a new
     * scan. Other states are ignored, including the Integer.MIN_VALUE default used when the extra
     * is absent.
     */
    protected void bluetoothStateChanged(int btState) {
        switch (btState) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                foundList.clear();
                bondedList.clear();
                BluetoothUtils.setBluetoothDevice(null);
                enableBTWhenResume = false;
                invalidateView();
                break;
            case BluetoothAdapter.STATE_ON:
                invalidateView();
                startDiscoveryDevices();
                break;
            default:
                break;
        }
    }

    protected void enableBluetooth(int requestCode) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, requestCode);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                newFoundedDevice(device);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Toast.makeText(BluetoothActivity.this, "搜索完成", Toast.LENGTH_SHORT).show();
                actionBar().setTitle(getTitle());
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                newBondedDevice(device);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                bluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        Integer.MIN_VALUE));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanButton:
                if (!BluetoothUtils.ifBluetoothEnable()) {
                    enableBluetooth(REQUEST_ENABLE_SEARCH);
                } else {
                    startDiscoveryDevices();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined prompt does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    invalidateView();
                    break;
                case REQUEST_ENABLE_SEARCH:
                    startDiscoveryDevices();
                    break;
            }
        }
    }

    /**
     * The positive button opens system Bluetooth settings; pairing there sends
     * ACTION_BOND_STATE_CHANGED, and once the device is bonded onResume closes this screen.
     */
    private void showBondDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String deviceName = BluetoothUtils.getBluetoothDeviceName(BluetoothUtils.getBluetoothDevice(this));
        builder.setMessage("本机与设备\"" + deviceName + "\"的蓝牙没有配对，无法打印，请先去设置页面配对");

        builder.setTitle("提示");
        builder.setPositiveButton("配对", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Discovery stops before the receiver is unregistered, so no scan keeps running after the
        // screen is gone.
        BluetoothUtils.stopFindDevices();
        super.unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    @Override
    public void deviceSwitch() {
        bondedAdapter.notifyDataSetChanged();
        foundAdapter.notifyDataSetChanged();
        if (BluetoothUtils.getBluetoothDevice(this) != null
                && BluetoothUtils.getBluetoothDevice(this).getBondState() == BluetoothDevice.BOND_NONE) {
            showBondDialog();
        } else {
            finish();
        }
    }
}
