/*
 * Screen for choosing a Bluetooth printer from bonded and newly discovered devices. A broadcast
 * receiver feeds found devices, bond changes and adapter state into two lists backed by adapters,
 * and invalidateView rebuilds visibility from them. Choosing a device stores it as the selected
 * one. If that device is unbonded, a dialog sends the user to system settings; once it bonds, the
 * next onResume closes the screen. Otherwise the screen closes at once.
 */
package com.dianping.my.activity;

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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.MeasuredListView;
import com.dianping.dppos.R;
import com.dianping.entity.MerBluetoothAdapter;
import com.dianping.entity.MerBluetoothAdapter.DeviceSwitchListener;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.StringUtils3;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class BluetoothActivity extends MerchantActivity implements OnClickListener, DeviceSwitchListener {
    /**
     * Separate request codes tell onActivityResult whether enabling Bluetooth should just refresh
     * the lists or start a scan.
     */
    private final int REQUEST_ENABLE_BT = 0x321;
    private final int REQUEST_ENABLE_SEARCH = 0x432;
    private MeasuredListView bondedListView, foundListView;
    private MerBluetoothAdapter bondedAdapter, foundAdapter;
    private ArrayList<BluetoothDevice> bondedList, foundList;
    /**
     * Set only when the selected device finishes bonding. onResume then closes the screen.
     */
    private boolean deviceBonded = false;
    /**
     * Makes sure the enable prompt is shown at most once while Bluetooth stays off. It resets when
     * the adapter reports off again.
     */
    private boolean enableBTWhenResume = false;
    private CharSequence defaultTitle;
    private View bondedView, foundView, tipsView;

    static {
        b.a("5c8462667f0f53455ad582bbdc16cb2e");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_bluetooth));
        // The receiver is unregistered in onDestroy. The four actions match the branches in
        // onReceive.
        BroadcastUtils.registerActions(this, bluetoothReceiver, BluetoothDevice.ACTION_FOUND,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                BluetoothAdapter.ACTION_STATE_CHANGED);
        // Kept so the title can be restored after the "searching" title is set during discovery.
        defaultTitle = getTitle();
        initView();
    }

    private void initView() {
        bondedView = findViewById(R.id.bondedLayout);
        foundView = findViewById(R.id.foundLayout);
        tipsView = findViewById(R.id.tipsText);
        if (BluetoothUtils.isSelectedDeviceBonded()) {
            tipsView.setVisibility(View.GONE);
        }
        bondedListView = (MeasuredListView) findViewById(R.id.bondedList);
        bondedListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the chosen device
                // matches the tapped row.
                BluetoothUtils.setSelectedDevice(bondedList.get(position));
                deviceSwitch();
            }
        });
        foundListView = (MeasuredListView) findViewById(R.id.foundList);
        foundListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothUtils.setSelectedDevice(foundList.get(position));
                deviceSwitch();
            }
        });
        // The lists are built before the adapters so that both adapters share these instances.
        // invalidateView mutates them in place.
        bondedList = new ArrayList<BluetoothDevice>();
        foundList = new ArrayList<BluetoothDevice>();

        bondedAdapter = new MerBluetoothAdapter(this, bondedList);
        bondedAdapter.setDeviceSwitchListener(this);

        foundAdapter = new MerBluetoothAdapter(this, foundList);
        foundAdapter.setDeviceSwitchListener(this);

        bondedListView.setAdapter(bondedAdapter);
        foundListView.setAdapter(foundAdapter);

        // Discovery starts on create; if the adapter is off, startDiscovery is expected to fail
        // and the title stays unchanged.
        startDiscoveryDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from system settings after a successful bond lands here and closes the screen.
        if (deviceBonded) {
            finish();
            return;
        }
        if (BluetoothUtils.isBluetoothEnabled()) {
            invalidateView();
        } else if (!enableBTWhenResume) {
            enableBTWhenResume = true;
            enableBluetooth(REQUEST_ENABLE_BT);
        }
    }

    private void invalidateView() {
        bondedList.clear();
        // The bonded list is rebuilt from the system each time instead of being updated one entry
        // at a time.
        bondedList.addAll(BluetoothUtils.getBondedDevices());
        if (StringUtils3.isEmpty(bondedList)) {
            bondedView.setVisibility(View.GONE);
        } else {
            bondedView.setVisibility(View.VISIBLE);
            bondedAdapter.notifyDataSetChanged();
        }
        // BluetoothDevice equality compares addresses, so a found device that has since bonded
        // moves out of the found list.
        foundList.removeAll(bondedList);
        if (StringUtils3.isEmpty(foundList)) {
            foundView.setVisibility(View.GONE);
        } else {
            foundView.setVisibility(View.VISIBLE);
        }
        foundAdapter.notifyDataSetChanged();
        // The tip shows only when both lists are empty.
        if (StringUtils3.isEmpty(bondedList) && StringUtils3.isEmpty(foundList)) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    protected void newFoundedDevice(BluetoothDevice device) {
        // A device already listed in either list is skipped, so repeated ACTION_FOUND broadcasts
        // do not add duplicates.
        if (BluetoothUtils.findDevice(foundList, device) == null
                && BluetoothUtils.findDevice(bondedList, device) == null) {
            foundList.add(device);
            invalidateView();
        }
    }

    protected void newBondedDevice(BluetoothDevice device) {
        BluetoothDevice legacyDevice = BluetoothUtils.getSelectedDevice(this);
        // Only a change to BOND_BONDED for the device whose address matches the stored selection
        // counts. Any other bond change, such as another device pairing, clears the flag.
        if (legacyDevice != null && device.getBondState() == BluetoothDevice.BOND_BONDED
                && legacyDevice.getAddress().equals(device.getAddress())) {
            BluetoothUtils.setSelectedDevice(device);
            deviceBonded = true;
        } else {
            deviceBonded = false;
        }
        invalidateView();
    }

    protected void startDiscoveryDevices() {
        // The title changes only when discovery really started. ACTION_DISCOVERY_FINISHED restores
        // it.
        if (BluetoothUtils.startDiscovery()) {
            this.setTitle("设备搜索中...");
        }
    }

    /*
     * STATE_OFF 10
     * STATE_TURNING_ON 11
     * STATE_ON 12
     * STATE_TURNING_OFF 13
     */
    protected void bluetoothStateChanged(int state) {
        switch (state) {
        case BluetoothAdapter.STATE_ON:
            invalidateView();
            startDiscoveryDevices();
            break;
        case BluetoothAdapter.STATE_OFF:
        // Turning off or being off clears both lists and the selection. Resetting
        // enableBTWhenResume lets the next onResume ask to enable Bluetooth again.
        case BluetoothAdapter.STATE_TURNING_OFF:
            foundList.clear();
            bondedList.clear();
            BluetoothUtils.setSelectedDevice((BluetoothDevice) null);
            enableBTWhenResume = false;
            invalidateView();
            break;
        default:
            break;
        }
    }

    protected void enableBluetooth(int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scanButton) {
            if (!BluetoothUtils.isBluetoothEnabled()) {
                enableBluetooth(REQUEST_ENABLE_SEARCH);
            } else {
                startDiscoveryDevices();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled enable request is ignored, leaving the view as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_ENABLE_BT:
                invalidateView();
                break;
            case REQUEST_ENABLE_SEARCH:
                startDiscoveryDevices();
                break;
            default:
                break;
            }
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                newFoundedDevice(device);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                showToast("搜索完成");
                BluetoothActivity.this.setTitle(defaultTitle);
            } else {
                if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    newBondedDevice(device);
                } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing state becomes ERROR, which bluetoothStateChanged ignores through
                    // its default branch.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    bluetoothStateChanged(state);
                }
            }
        }
    };

    private void showBondDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The message names the currently selected device, which deviceSwitch has just checked is
        // non-null and unbonded.
        dialog.setMessage("本机与设备\"" + BluetoothUtils.getDeviceName(BluetoothUtils.getSelectedDevice(this)) + "\"的蓝牙没有配对，无法打印，请先去设置页面配对");
        dialog.setTitle("提示");
        dialog.setPositiveButton("配对", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the system Bluetooth settings so the user can pair. The bond broadcast
                // then reaches newBondedDevice.
                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dialog.create().show();
    }

    @Override
    protected void onDestroy() {
        // Discovery is cancelled before the receiver is unregistered, so no scan keeps running
        // once the screen is gone.
        BluetoothUtils.cancelDiscovery();
        super.unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    public void deviceSwitch() {
        // Both lists are refreshed so the rows redraw after the selection changes.
        bondedAdapter.notifyDataSetChanged();
        foundAdapter.notifyDataSetChanged();
        // An unbonded selection shows the pairing dialog and keeps the screen open. A bonded or
        // null selection closes the screen right away.
        if (BluetoothUtils.getSelectedDevice(this) != null
                && BluetoothUtils.getSelectedDevice(this).getBondState() == BluetoothDevice.BOND_NONE) {
            showBondDialog();
        } else {
            finish();
        }
    }
}
